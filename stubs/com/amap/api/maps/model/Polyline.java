// Stand-in for AMap's com.amap.api.maps.model.Polyline: a line kept by its AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final AMap map;
    private final List<LatLng> points;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
