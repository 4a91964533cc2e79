// Stand-in for Baidu's com.baidu.mapapi.map.BaiduMapOptions: the options a MapView is built with.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {

    private boolean zoomControlsEnabled = true;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
