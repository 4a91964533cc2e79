/*
 * Callback returning true when the pager should intercept the event.
 */
package com.selratix.weijian.ui.widget.event;

import android.view.MotionEvent;

public interface OnInterceptTouchEvent {
	
	boolean onInterceptTouchEvent(MotionEvent ev);
}
