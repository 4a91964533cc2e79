// Stand-in for Baidu's com.baidu.location.LocationClient: the device's position, as a test or the "baidu.location" setting gives it, reported on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LocationClient {

    private static double[] testLocation;

    /** Where the device is from now on (for tests); overrides the system property "baidu.location"="lat,lon". */
    public static void setTestLocation(double lat, double lon) {
        testLocation = new double[]{lat, lon};
    }

    /** The device has no position again, unless the system property gives one. */
    public static void clearTestLocation() {
        testLocation = null;
    }

    /** The fix the device reports now: the test's position, else the setting's, else the no-fix type 62. */
    static BDLocation currentLocation() {
        double[] p = testLocation;
        String prop = System.getProperty("baidu.location");
        if (p == null && prop != null && prop.contains(",")) {
            String[] s = prop.split(",");
            p = new double[]{Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim())};
        }
        // Coordinates are reported as given whatever setCoorType asks for; the SDK converts them
        // to that type.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // The SDK reports 4.9E-324 for both coordinates when it has no fix.
        return p == null ? new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, time)
                : new BDLocation(BDLocation.TypeNetWorkLocation, p[0], p[1], time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started)
                return;
            if (option.getScanSpan() >= 1000)
                handler.postDelayed(this, option.getScanSpan());
            BDLocation loc = currentLocation();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
                l.onReceiveLocation(loc);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started)
            return;
        started = true;
        handler.post(report);
    }

    /** One more fix now. */
    public int requestLocation() {
        if (!started)
            return 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation loc = currentLocation();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
                    l.onReceiveLocation(loc);
            }
        });
        return 0;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
