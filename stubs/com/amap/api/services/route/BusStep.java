// Stand-in for AMap's com.amap.api.services.route.BusStep: a walk and/or a bus line of a bus route.
package com.amap.api.services.route;

public class BusStep {

    private RouteBusWalkItem walk;
    private RouteBusLineItem busLine;

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public RouteBusLineItem getBusLine() {
        return busLine;
    }
}
