package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table f.
 */
public class LocationMsg {

    /**
     * Only the first eighteen fields, down to read, are set by the full constructor.
     */
    private Long id;
    private String msgid;
    private String fId;
    private String uId;
    private String content;
    private Integer action;
    private String time;
    /**
     * lon, lat and radius stay null until they are set, so check them before unboxing.
     */
    private Double lon;
    private Double lat;
    private Float radius;
    private String province;
    private String city;
    private String district;
    private String street;
    private String cityCode;
    private String districtCode;
    private String bindId;
    private Boolean read;

    // KEEP FIELDS - put your custom fields here
    private Integer oper;
    private String imgId;
    private String fname;
    private String addr;
    private String areaId;
    private String areaName;
    private String bname;
    /**
     * blat, blon and bradius are separate from lat, lon and radius. Setting one group never
     * changes the other.
     */
    private Double blat;
    private Double blon;
    private Float bradius;
    private Boolean isEmpty;
    // KEEP FIELDS END

    public LocationMsg() {
    }

    public LocationMsg(Long id) {
        this.id = id;
    }

    /**
     * Sets only the eighteen fields above the KEEP FIELDS block. oper, imgId, fname, addr, areaId,
     * areaName, bname, blat, blon, bradius and isEmpty stay null here and must be filled through
     * their setters.
     */
    public LocationMsg(Long id, String msgid, String fId, String uId, String content, Integer action, String time, Double lon, Double lat, Float radius, String province, String city, String district, String street, String cityCode, String districtCode, String bindId, Boolean read) {
        this.id = id;
        this.msgid = msgid;
        this.fId = fId;
        this.uId = uId;
        this.content = content;
        this.action = action;
        this.time = time;
        this.lon = lon;
        this.lat = lat;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.cityCode = cityCode;
        this.districtCode = districtCode;
        this.bindId = bindId;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Integer getOper() {
        return oper;
    }

    public void setOper(Integer oper) {
        this.oper = oper;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public Double getBlat() {
        return blat;
    }

    public void setBlat(Double blat) {
        this.blat = blat;
    }

    public Double getBlon() {
        return blon;
    }

    public void setBlon(Double blon) {
        this.blon = blon;
    }

    public Float getBradius() {
        return bradius;
    }

    public void setBradius(Float bradius) {
        this.bradius = bradius;
    }

    /**
     * Returns null until setIsEmpty is called, because no constructor sets isEmpty. Don't unbox it
     * without a check.
     */
    public Boolean getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(Boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

}
