// Stand-in for AMap's com.amap.api.maps.overlay.DrivingRouteOverlay: draws a DrivePath on an AMap.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlay extends RouteOverlay {

    private final DrivePath path;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.path = path;
    }

    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return null;
    }

    public void addToMap() {
        for (DriveStep step : path.getSteps())
            addStep(step.getPolyline(), getDriveBitmapDescriptor(), step.getInstruction());
        addStartAndEndMarker();
    }
}
