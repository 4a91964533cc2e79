// Stand-in for AMap's com.amap.api.services.route.WalkRouteResult: the walk paths found between two points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteResult {

    private final RouteSearch.FromAndTo fromAndTo;
    private final List<WalkPath> paths = new ArrayList<WalkPath>();

    WalkRouteResult(RouteSearch.FromAndTo fromAndTo) {
        this.fromAndTo = fromAndTo;
    }

    public List<WalkPath> getPaths() {
        return paths;
    }

    public LatLonPoint getStartPos() {
        return fromAndTo.getFrom();
    }

    public LatLonPoint getTargetPos() {
        return fromAndTo.getTo();
    }
}
