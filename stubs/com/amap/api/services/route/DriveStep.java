// Stand-in for AMap's com.amap.api.services.route.DriveStep: one stretch of a driving route.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveStep {

    private String instruction;
    private String action;
    private String road;
    private float distance;
    private final List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

    public String getInstruction() {
        return instruction;
    }

    public String getAction() {
        return action;
    }

    public String getRoad() {
        return road;
    }

    public float getDistance() {
        return distance;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
