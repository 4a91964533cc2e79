// Stand-in for AMap's com.amap.api.maps.overlay.RouteOverlay: the start and end markers and the lines of a route on an AMap.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {

    protected Context mContext;
    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected Marker startMarker;
    protected Marker endMarker;
    protected List<Marker> stationMarkers = new ArrayList<Marker>();
    protected List<Polyline> allPolyLines = new ArrayList<Polyline>();

    public RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = aMap;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    protected void addStartAndEndMarker() {
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点"));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点"));
    }

    /** One step of the route: its line, and a marker with the step's picture at its first point. */
    void addStep(List<LatLonPoint> polyline, BitmapDescriptor icon, String title) {
        if (polyline == null || polyline.isEmpty())
            return;
        List<LatLng> points = new ArrayList<LatLng>();
        for (LatLonPoint p : polyline)
            points.add(toLatLng(p));
        allPolyLines.add(mAMap.addPolyline(new PolylineOptions().addAll(points)));
        stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(points.get(0)).icon(icon).title(title)));
    }

    public void removeFromMap() {
        if (startMarker != null)
            startMarker.remove();
        if (endMarker != null)
            endMarker.remove();
        for (Marker m : stationMarkers)
            m.remove();
        for (Polyline l : allPolyLines)
            l.remove();
        stationMarkers.clear();
        allPolyLines.clear();
    }

    /** Moves the camera so that the start, the end and every line point are in view. */
    public void zoomToSpan() {
        LatLngBounds.Builder b = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (Polyline l : allPolyLines)
            for (LatLng p : l.getPoints())
                b.include(p);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }
}
