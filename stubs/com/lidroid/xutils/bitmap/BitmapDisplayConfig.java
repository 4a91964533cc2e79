// Stand-in for xUtils' BitmapDisplayConfig: how a bitmap is decoded for display (its maximum size).
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public BitmapDisplayConfig cloneNew() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.bitmapMaxSize = bitmapMaxSize;
		return config;
	}

	@Override
	public String toString() {
		return bitmapMaxSize == null ? "" : bitmapMaxSize.toString();
	}
}
