// Stand-in for AMap's com.amap.api.services.route.RouteBusWalkItem: the walk of a bus step.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteBusWalkItem {

    private LatLonPoint origin;
    private float distance;

    public LatLonPoint getOrigin() {
        return origin;
    }

    public float getDistance() {
        return distance;
    }
}
