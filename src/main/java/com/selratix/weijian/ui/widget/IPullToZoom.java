/*
 * Contract for a pull-to-zoom view: flags for whether zoom, parallax and header hiding are on and
 * whether a zoom is running, a hook for reading styled XML attributes, and accessors for the root,
 * header and zoom views.
 */
package com.selratix.weijian.ui.widget;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    public boolean isPullToZoomEnabled();

    public boolean isParallax();

    public boolean isHideHeader();

    public boolean isZooming();

    public void handleStyledAttributes(TypedArray ta);

    public T getPullRootView();

    public View getHeaderView();

    public View getZoomView();

}
