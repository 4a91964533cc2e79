// Stand-in for AMap's com.amap.api.maps.CameraUpdate: a change of the camera, applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this change, for a map view of the given size in pixels. */
    CameraPosition apply(CameraPosition from, int width, int height) {
        LatLng t = target != null ? target : from.target;
        float z = zoom != null ? zoom : from.zoom + zoomBy;
        if (bounds != null) {
            LatLng sw = bounds.southwest, ne = bounds.northeast;
            t = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            // The largest zoom at which the bounds fit the view less the padding (world = 256 * 2^zoom px);
            // before the view is laid out, or for a single point, the zoom stays.
            double dx = (ne.longitude - sw.longitude) / 360;
            double dy = Math.abs(mercY(ne.latitude) - mercY(sw.latitude));
            double w = width - 2 * padding, h = height - 2 * padding;
            double span = Math.max(dx / w, dy / h);
            if (w > 0 && h > 0 && span > 0)
                z = (float) (Math.log(1 / (256 * span)) / Math.log(2));
        }
        z = Math.max(3, Math.min(20, z));
        return new CameraPosition(t, z, from.tilt, from.bearing);
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
