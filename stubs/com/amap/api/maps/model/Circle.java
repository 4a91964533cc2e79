// Stand-in for AMap's com.amap.api.maps.model.Circle: a circle kept by its AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {

    private final AMap map;
    private LatLng center;
    private double radius;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
