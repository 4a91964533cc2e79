// Stand-in for AMap's com.amap.api.maps.overlay.BusRouteOverlay: draws a BusPath (its walks and bus lines) on an AMap.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;

public class BusRouteOverlay extends RouteOverlay {

    private final BusPath path;

    public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.path = path;
    }

    protected BitmapDescriptor getBusBitmapDescriptor() {
        return null;
    }

    public void addToMap() {
        // Only bus lines are drawn here; AMap's also draws the walks between them.
        for (BusStep step : path.getSteps()) {
            if (step.getBusLine() != null)
                addStep(step.getBusLine().getPolyline(), getBusBitmapDescriptor(), step.getBusLine().getBusLineName());
        }
        addStartAndEndMarker();
    }
}
