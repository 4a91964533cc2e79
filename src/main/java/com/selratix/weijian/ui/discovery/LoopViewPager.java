package com.selratix.weijian.ui.discovery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The discovery banner's pager. Its pages are the adapter's own; the loop (from the last page
 * back to the first) is the auto-advance in MainDiscoveryFragment.
 */
public class LoopViewPager extends ViewPager {

	/**
	 * Both constructors only pass through. Layout inflation uses the (Context, AttributeSet) one,
	 * so it must stay.
	 */
	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
