// Stand-in for AMap's com.amap.api.maps.AMapOptions: the options a MapView is built with.
package com.amap.api.maps;

public class AMapOptions {

    private boolean zoomControlsEnabled = true;

    /**
     * Never read in this stub, whereas AMap's MapView applies it.
     */
    public AMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
