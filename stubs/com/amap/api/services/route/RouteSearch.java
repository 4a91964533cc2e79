// Stand-in for AMap's com.amap.api.services.route.RouteSearch: without the routing server it answers, on the main looper,
// a straight walk or drive from the start to the target (its line distance, timed at a fixed speed) and no bus plan.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {

    public static final int WalkDefault = 0;
    public static final int DrivingDefault = 0;
    public static final int BusDefault = 0;

    /** Speeds that time the straight paths, metres per second. */
    private static final float WALK_SPEED = 1.2f;
    private static final float DRIVE_SPEED = 10f;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    /**
     * Each route query keeps only fromAndTo. The mode, via points, avoid areas, avoid road, city
     * and night flag change nothing here, unlike the SDK, whose server plans by them.
     */
    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightflag) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        final WalkRouteResult result = new WalkRouteResult(query.fromAndTo);
        WalkPath path = new WalkPath();
        WalkStep step = new WalkStep();
        step.setAction("直行");
        step.setInstruction("步行到达终点");
        straight(path, step.getPolyline(), query.fromAndTo, WALK_SPEED);
        path.getSteps().add(step);
        result.getPaths().add(path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onWalkRouteSearched(result, 0);
            }
        });
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final DriveRouteResult result = new DriveRouteResult(query.fromAndTo);
        DrivePath path = new DrivePath();
        DriveStep step = new DriveStep();
        step.setAction("直行");
        step.setInstruction("行驶到达终点");
        step.setRoad("");
        straight(path, step.getPolyline(), query.fromAndTo, DRIVE_SPEED);
        step.setDistance(path.getDistance());
        path.getSteps().add(step);
        result.getPaths().add(path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onDriveRouteSearched(result, 0);
            }
        });
    }

    /** No bus lines are known here: the search succeeds with no plan. */
    public void calculateBusRouteAsyn(final BusRouteQuery query) {
        final BusRouteResult result = new BusRouteResult(query.fromAndTo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onBusRouteSearched(result, 0);
            }
        });
    }

    private static void straight(Path path, List<LatLonPoint> polyline, FromAndTo fromAndTo, float speed) {
        float[] d = new float[1];
        Location.distanceBetween(fromAndTo.getFrom().getLatitude(), fromAndTo.getFrom().getLongitude(),
                fromAndTo.getTo().getLatitude(), fromAndTo.getTo().getLongitude(), d);
        path.setDistance(d[0]);
        // The cast truncates: 1000 m gives 833 s at WALK_SPEED and 100 s at DRIVE_SPEED.
        path.setDuration((long) (d[0] / speed));
        polyline.add(fromAndTo.getFrom());
        polyline.add(fromAndTo.getTo());
    }
}
