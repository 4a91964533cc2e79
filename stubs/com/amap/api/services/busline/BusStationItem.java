// Stand-in for AMap's com.amap.api.services.busline.BusStationItem: a bus stop.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem {

    private String busStationName;
    private LatLonPoint latLonPoint;

    public String getBusStationName() {
        return busStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
