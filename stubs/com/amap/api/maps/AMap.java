// Stand-in for AMap's com.amap.api.maps.AMap: keeps the markers, circles, lines and camera the code sets and calls its listeners on the main looper.
package com.amap.api.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Tap radius in pixels within which a marker counts as clicked. */
    private static final float HIT_RADIUS = 48f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    // The SDK opens on Tian'anmen at zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10, 0, 0);
    private View infoWindow;

    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView mapView) {
        this.mapView = mapView;
        // The map counts as loaded once the code that created it has returned to the looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null)
                    mapLoadedListener.onMapLoaded();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, bottom first. */
    public List<Marker> getMapScreenMarkers() {
        // All markers, off-screen ones too; the SDK returns only those within the visible area.
        return new ArrayList<Marker>(markers);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Called by the overlays' remove(). */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        circles.remove(overlay);
        polylines.remove(overlay);
    }

    /** Called by Marker.setToTop: the last marker is drawn and hit first. */
    public void bringToTop(Marker marker) {
        if (markers.remove(marker))
            markers.add(marker);
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * The duration is ignored: the camera jumps at once, where the SDK animates over that time.
     */
    public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /** Camera changes take effect at once, so there is no running animation to stop. */
    public void stopAnimation() {
    }

    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        camera = update.apply(camera, mapView.getWidth(), mapView.getHeight());
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
                if (callback != null)
                    callback.onFinish();
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** A tap on the map view: the topmost marker near it is clicked, else the map at that point. */
    void onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null)
                continue;
            PointF p = toScreen(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= HIT_RADIUS) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    marker.showInfoWindow();
                return;
            }
        }
        if (mapClickListener != null)
            mapClickListener.onMapClick(fromScreen(x, y));
    }

    /** Web Mercator: the world is 256 * 2^zoom pixels wide, the camera target sits at the view's centre. */
    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private static double mercX(double lon) {
        return (lon + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng latLng) {
        double w = worldSize();
        return new PointF((float) ((mercX(latLng.longitude) - mercX(camera.target.longitude)) * w + mapView.getWidth() / 2.0),
                (float) ((mercY(latLng.latitude) - mercY(camera.target.latitude)) * w + mapView.getHeight() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double w = worldSize();
        double mx = mercX(camera.target.longitude) + (x - mapView.getWidth() / 2.0) / w;
        double my = mercY(camera.target.latitude) + (y - mapView.getHeight() / 2.0) / w;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, mx * 360 - 180);
    }

    /** Called by Marker.showInfoWindow: the adapter's view is laid over the map above the marker; a click on it is the info window click. */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        // Without an adapter nothing is shown in this stub; the SDK shows its default window with
        // title and snippet.
        if (infoWindowAdapter == null)
            return;
        View v = infoWindowAdapter.getInfoWindow(marker);
        if (v == null)
            v = infoWindowAdapter.getInfoContents(marker);
        if (v == null)
            return;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        PointF p = toScreen(marker.getPosition());
        // The view's top-left corner sits on the marker's point and stays there when the camera
        // moves; the SDK keeps the window above the marker as the map moves.
        v.setX(p.x);
        v.setY(p.y);
        infoWindow = v;
        mapView.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow() {
        if (infoWindow != null)
            mapView.removeView(infoWindow);
        infoWindow = null;
    }
}
