package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table b.
 */
public class Pos {

    /**
     * Every field is boxed or a String and may be null; lon, lat and radius need a null check
     * before unboxing.
     */
    private Long id;
    private String friendId;
    private String userId;
    private Double lon;
    private Double lat;
    private Float radius;
    private String province;
    private String city;
    private String district;
    private String addr;
    private String street;
    private String cityCode;
    private String districtCode;
    /**
     * ut is a String and is stored as given, without parsing.
     */
    private String ut;

    public Pos() {
    }

    public Pos(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order, with lon before lat. Unlike PosDayData and LocationMsg, addr
     * sits between district and street, so positional arguments copied from those constructors
     * will not line up.
     */
    public Pos(Long id, String friendId, String userId, Double lon, Double lat, Float radius, String province, String city, String district, String addr, String street, String cityCode, String districtCode, String ut) {
        this.id = id;
        this.friendId = friendId;
        this.userId = userId;
        this.lon = lon;
        this.lat = lat;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.district = district;
        this.addr = addr;
        this.street = street;
        this.cityCode = cityCode;
        this.districtCode = districtCode;
        this.ut = ut;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Float getRadius() {
        return radius;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

}
