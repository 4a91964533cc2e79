// Stand-in for Baidu's com.baidu.mapapi.map.MapStatusUpdate: a change of the map status, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Baidu's zoom levels run from 3 to 21. */
    MapStatus apply(MapStatus from) {
        float z = zoom != null ? Math.max(3, Math.min(21, zoom)) : from.zoom;
        return new MapStatus(target != null ? target : from.target, z);
    }
}
