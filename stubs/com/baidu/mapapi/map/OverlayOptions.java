// Stand-in for Baidu's com.baidu.mapapi.map.OverlayOptions: what a new overlay is made of.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** The overlay these options make on the given map. */
    abstract Overlay newOverlay(BaiduMap map);
}
