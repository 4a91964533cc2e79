// Stand-in for AMap's com.amap.api.services.route.WalkStep: one stretch of a walking route.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkStep {

    private String instruction;
    private String action;
    private final List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

    public String getInstruction() {
        return instruction;
    }

    public String getAction() {
        return action;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
