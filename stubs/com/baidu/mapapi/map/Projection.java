// Stand-in for Baidu's com.baidu.mapapi.map.Projection: screen pixels against map points for the current status (Web Mercator; at level z one pixel is 2^(18-z) metres at the equator).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private static final double EQUATOR = 40075016.686;

    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double worldPixels() {
        return EQUATOR / Math.pow(2, 18 - status.zoom);
    }

    private static double mercX(double lon) {
        return (lon + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        double w = worldPixels();
        return new Point((int) Math.round((mercX(p.longitude) - mercX(status.target.longitude)) * w + width / 2.0),
                (int) Math.round((mercY(p.latitude) - mercY(status.target.latitude)) * w + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        double w = worldPixels();
        double mx = mercX(status.target.longitude) + (p.x - width / 2.0) / w;
        double my = mercY(status.target.latitude) + (p.y - height / 2.0) / w;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / Math.pow(2, 18 - status.zoom));
    }
}
