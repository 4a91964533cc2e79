package com.selratix.weijian.model;

import java.io.Serializable;

/**
 * 离线时缓存的定位点（CT 定位时间，UT 最后停留时间），写入磁盘缓存。
 */
public class CachePosObject implements Serializable {

    /**
     * These are primitive fields, so an unset position reads as 0.0 and 0f rather than null. Zero
     * coordinates cannot be told apart from missing ones.
     */
    private double longitude;
    private double latitude;
    private float radius;
    private String ct;
    private String ut;

    public CachePosObject() {
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    @Override
    public String toString() {
        // Prints every field; a ct or ut that was never set shows as null.
        return "CachePosObject{" + "longitude=" + longitude + ", " + "latitude=" + latitude + ", " + "radius=" + radius + ", " + "ct=" + ct + ", " + "ut=" + ut + "}";
    }

}
