// Stand-in for the older AMap location SDK's com.amap.api.location.LocationManagerProxy: reports the device's position like AMapLocationClient.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

    private final AMapLocationClient client;

    private LocationManagerProxy(Context context) {
        client = new AMapLocationClient(context);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
    }

    /** minTime -1 asks for one fix, otherwise a fix every minTime ms. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        // Provider and minDistance are ignored, unlike in the SDK.
        client.setLocationOption(new AMapLocationClientOption().setOnceLocation(minTime == -1).setInterval(minTime));
        client.setLocationListener(listener);
        client.startLocation();
    }

    public void destroy() {
        client.onDestroy();
    }
}
