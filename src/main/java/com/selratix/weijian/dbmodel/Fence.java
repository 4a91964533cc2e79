package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table g.
 */
public class Fence {

    /**
     * Every field is boxed, so null can stand for an absent column value. Unboxing a getter result
     * such as getLon() without a null check throws NullPointerException.
     */
    private Long id;
    private String bindId;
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
    private String day;
    private String time;
    private String dura;
    private String name;
    private String type;

    /**
     * Leaves every field null.
     */
    public Fence() {
    }

    /**
     * Sets only the key and leaves all other fields null.
     */
    public Fence(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional and many neighbours share a type. Swapping lon and lat, or any two
     * of the String arguments such as day and time, still compiles but stores the values in the
     * wrong fields.
     */
    public Fence(Long id, String bindId, String friendId, String userId, Double lon, Double lat, Float radius, String province, String city, String district, String addr, String street, String cityCode, String districtCode, String day, String time, String dura, String name, String type) {
        this.id = id;
        this.bindId = bindId;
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
        this.day = day;
        this.time = time;
        this.dura = dura;
        this.name = name;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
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

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDura() {
        return dura;
    }

    public void setDura(String dura) {
        this.dura = dura;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
