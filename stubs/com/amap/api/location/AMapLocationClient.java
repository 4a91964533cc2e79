// Stand-in for AMap's com.amap.api.location.AMapLocationClient: the device's position, as a test or the "amap.location" setting gives it.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** The SDK's code for no fix: no Wi-Fi list, no cell info and no GPS. */
    static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    private static double[] testLocation;
    private static String[] testAddress = new String[0];

    /** Where the device is from now on (for tests); overrides the system property "amap.location"="lat,lon". */
    public static void setTestLocation(double lat, double lon) {
        setTestLocation(lat, lon, new String[0]);
    }

    /**
     * The same with the address a device's fix carries (the SDK fills it in where it has a network):
     * province, city, district, street, the later ones optional. The property takes them after lat,lon.
     */
    public static void setTestLocation(double lat, double lon, String... address) {
        testLocation = new double[]{lat, lon};
        testAddress = address;
    }

    /** The device has no position again, unless the system property gives one. */
    public static void clearTestLocation() {
        testLocation = null;
        testAddress = new String[0];
    }

    /** The fix the device reports now: the test's position, else the setting's, else the SDK's no-fix error. */
    static AMapLocation currentLocation() {
        double[] p = testLocation;
        String[] address = testAddress;
        String prop = System.getProperty("amap.location");
        if (p == null && prop != null && prop.contains(",")) {
            String[] s = prop.split(",");
            p = new double[]{Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim())};
            address = java.util.Arrays.copyOfRange(s, 2, s.length);
        }
        AMapLocation loc = new AMapLocation("lbs");
        loc.setTime(System.currentTimeMillis());
        if (p == null) {
            loc.setError(ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用");
        } else {
            loc.setLatitude(p[0]);
            loc.setLongitude(p[1]);
            loc.setAddress(address);
        }
        return loc;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started)
                return;
            if (option.isOnceLocation())
                started = false;
            else
                handler.postDelayed(this, option.getInterval());
            if (listener != null)
                listener.onLocationChanged(currentLocation());
        }
    };

    /**
     * The context is ignored here; the SDK needs it to reach the system's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
