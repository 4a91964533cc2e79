package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table j.
 */
public class PosOneDayData {

    /**
     * Boxed fields may be null; cityNum and posNum need a null check before they are used as ints.
     */
    private Long id;
    private Long dayId;
    private String tag;
    private Integer cityNum;
    private Integer posNum;
    private String city;
    private String district;
    private String street;
    private Double lon;
    private Double lat;
    private Float radius;
    /**
     * ctime and utime are Strings stored as given, without parsing or ordering checks.
     */
    private String ctime;
    private String utime;

    public PosOneDayData() {
    }

    public PosOneDayData(Long id) {
        this.id = id;
    }

    /**
     * tag and the two counters come before the place fields, and city comes before lon, lat and
     * radius. Arguments copied in PosDayData's order will therefore land in the wrong fields.
     */
    public PosOneDayData(Long id, Long dayId, String tag, Integer cityNum, Integer posNum, String city, String district, String street, Double lon, Double lat, Float radius, String ctime, String utime) {
        this.id = id;
        this.dayId = dayId;
        this.tag = tag;
        this.cityNum = cityNum;
        this.posNum = posNum;
        this.city = city;
        this.district = district;
        this.street = street;
        this.lon = lon;
        this.lat = lat;
        this.radius = radius;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getCityNum() {
        return cityNum;
    }

    public void setCityNum(Integer cityNum) {
        this.cityNum = cityNum;
    }

    public Integer getPosNum() {
        return posNum;
    }

    public void setPosNum(Integer posNum) {
        this.posNum = posNum;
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
