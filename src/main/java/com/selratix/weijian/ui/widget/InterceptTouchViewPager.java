/*
 * ViewPager that lets an outside callback claim touch gestures before the pager's own interception
 * logic runs.
 */
package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selratix.weijian.ui.widget.event.OnInterceptTouchEvent;

public class InterceptTouchViewPager extends ViewPager {

	/**
	 * Optional; while null the pager behaves as a plain ViewPager.
	 */
	OnInterceptTouchEvent mOnInterceptTouchEvent;

	public InterceptTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptTouchViewPager(Context context) {
		super(context);
	}

	public OnInterceptTouchEvent getOnInterceptTouchEvent() {
		return mOnInterceptTouchEvent;
	}

	public void setOnInterceptTouchEvent(OnInterceptTouchEvent onInterceptTouchEvent) {
		this.mOnInterceptTouchEvent = onInterceptTouchEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A true answer makes the pager intercept the stream; false, or no callback, falls back to
		// ViewPager's normal swipe detection.
		if(mOnInterceptTouchEvent != null){
			if(mOnInterceptTouchEvent.onInterceptTouchEvent(ev)){
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
