// Stand-in for AMap's com.amap.api.maps.overlay.WalkRouteOverlay: draws a WalkPath on an AMap.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath path;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.path = path;
    }

    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return null;
    }

    public void addToMap() {
        for (WalkStep step : path.getSteps())
            addStep(step.getPolyline(), getWalkBitmapDescriptor(), step.getInstruction());
        addStartAndEndMarker();
    }
}
