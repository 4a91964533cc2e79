// Stand-in for Baidu's com.baidu.mapapi.map.Marker: a marker kept by its BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean draggable;
    private float rotate;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        position = options.position;
        icon = options.icon;
        title = options.title;
        draggable = options.draggable;
        rotate = options.rotate;
        zIndex = options.zIndex;
        extraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stored; the SDK lets a draggable marker be dragged.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
