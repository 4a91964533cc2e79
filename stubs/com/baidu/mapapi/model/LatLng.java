// Stand-in for Baidu's com.baidu.mapapi.model.LatLng: a point in degrees (bd09ll), Serializable.
package com.baidu.mapapi.model;

import java.io.Serializable;

public class LatLng implements Serializable {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
