/*
 * Schedules a Runnable for the view's next animation frame through the API 16
 * View.postOnAnimation.
 */
package com.selratix.weijian.ui.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
