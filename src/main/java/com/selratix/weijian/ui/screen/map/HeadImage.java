package com.selratix.weijian.ui.screen.map;

import android.content.Context;

import com.selratix.weijian.ui.view.CircularImage;

/**
 * A friend's round avatar drawn as a map marker above the position point.
 */
public class HeadImage extends CircularImage {

	public HeadImage(Context context) {
		super(context);
	}
}
