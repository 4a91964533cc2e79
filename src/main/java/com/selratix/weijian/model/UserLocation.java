package com.selratix.weijian.model;

import android.text.TextUtils;

/**
 * 我的一次定位结果，以及它该如何上报（上传位置或只报闲置）。
 */
public class UserLocation {

    /** 上报方式：上传位置 / 只报闲置 */
    public enum UploadMode {
        MODE_IDLE, MODE_UPLOAD
    }

    private double latitude;
    private double longitude;
    private float radius;
    private String time;
    private String province;
    private String city;
    private String district;
    private String street;
    private String cityCode;
    private String districtCode;
    private String address;
    private String poiName;
    private int locType;
    private int errorCode;
    private UploadMode uploadMode;

    public UserLocation(double latitude, double longitude, float radius, String time,
                        String province, String city, String district, String street,
                        String cityCode, String districtCode, String address, String poiName,
                        int locType, int errorCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.cityCode = cityCode;
        this.districtCode = districtCode;
        this.address = address;
        this.poiName = poiName;
        this.locType = locType;
        this.errorCode = errorCode;
    }

    /** 区 + 街道，空的部分跳过 */
    public String fromAddress() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(district)) {
            sb.append(district);
        }
        if (!TextUtils.isEmpty(street)) {
            sb.append(street);
        }
        return sb.toString();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public UploadMode getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(UploadMode uploadMode) {
        this.uploadMode = uploadMode;
    }
}
