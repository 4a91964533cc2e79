package com.selratix.weijian.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收藏的位置（经纬度、省市区街道、名称与服务器的 PosID）。
 */
public class CollectPosition implements Parcelable {

    /**
     * lon and lat are primitives that default to 0.0, while the String fields may be null.
     */
    private double lon;
    private double lat;
    private String pro;
    private String city;
    private String dist;
    private String str;
    private String name;
    private String posId;

    public CollectPosition() {
    }

    public CollectPosition(double lon, double lat, String pro, String city, String dist, String str, String name, String posId) {
        this.lon = lon;
        this.lat = lat;
        this.pro = pro;
        this.city = city;
        this.dist = dist;
        this.str = str;
        this.name = name;
        this.posId = posId;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side must go in at the
     * same position on the other, or every later value is shifted.
     */
    protected CollectPosition(Parcel in) {
        this.lon = in.readDouble();
        this.lat = in.readDouble();
        this.pro = in.readString();
        this.city = in.readString();
        this.dist = in.readString();
        this.str = in.readString();
        this.name = in.readString();
        this.posId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing name or posId comes back as null after the round
        // trip.
        dest.writeDouble(this.lon);
        dest.writeDouble(this.lat);
        dest.writeString(this.pro);
        dest.writeString(this.city);
        dest.writeString(this.dist);
        dest.writeString(this.str);
        dest.writeString(this.name);
        dest.writeString(this.posId);
    }

    public static final Parcelable.Creator<CollectPosition> CREATOR = new Parcelable.Creator<CollectPosition>() {
        @Override
        public CollectPosition createFromParcel(Parcel source) {
            return new CollectPosition(source);
        }

        @Override
        public CollectPosition[] newArray(int size) {
            return new CollectPosition[size];
        }
    };
}
