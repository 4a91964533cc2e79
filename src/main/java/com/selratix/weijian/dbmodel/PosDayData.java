package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table d.
 */
public class PosDayData {

    private Long id;
    /**
     * dayId is a Long, unlike the String day held by PosDay, so the two values are not
     * interchangeable.
     */
    private Long dayId;
    private Double lon;
    private Double lat;
    private Float radius;
    private String province;
    private String city;
    private String district;
    private String street;
    private String cityCode;
    private String districtCode;
    /**
     * ctime and utime are Strings kept as given. No order between them is enforced here.
     */
    private String ctime;
    private String utime;

    public PosDayData() {
    }

    public PosDayData(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order, lon before lat. There is no addr field, so positional copies
     * from Pos's constructor do not line up.
     */
    public PosDayData(Long id, Long dayId, Double lon, Double lat, Float radius, String province, String city, String district, String street, String cityCode, String districtCode, String ctime, String utime) {
        this.id = id;
        this.dayId = dayId;
        this.lon = lon;
        this.lat = lat;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.cityCode = cityCode;
        this.districtCode = districtCode;
        this.ctime = ctime;
        this.utime = utime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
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

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getUtime() {
        return utime;
    }

    public void setUtime(String utime) {
        this.utime = utime;
    }

}
