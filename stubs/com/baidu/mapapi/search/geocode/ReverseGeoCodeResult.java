// Stand-in for Baidu's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the address of a point; without the geocoding server it is empty.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private final LatLng location;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
    }

    public String getAddress() {
        return "";
    }

    public LatLng getLocation() {
        return location;
    }
}
