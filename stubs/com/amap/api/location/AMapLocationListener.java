// Stand-in for AMap's com.amap.api.location.AMapLocationListener: receives AMapLocations; also a LocationListener as in the older SDK.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
    }
}
