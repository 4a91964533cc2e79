// Stand-in for xUtils' BitmapGlobalConfig: per disk-cache path, the downloader, the bitmap cache and the worker pools.
package com.lidroid.xutils.bitmap;

import android.content.Context;

import com.lidroid.xutils.bitmap.core.BitmapCache;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.lidroid.xutils.task.PriorityExecutor;

import java.util.HashMap;

public class BitmapGlobalConfig {
	private static final HashMap<String, BitmapGlobalConfig> configMap = new HashMap<>();

	private final PriorityExecutor bitmapLoadExecutor = new PriorityExecutor(5);
	private final PriorityExecutor diskCacheExecutor = new PriorityExecutor(2);
	private final BitmapCache bitmapCache;
	private Downloader downloader;

	private BitmapGlobalConfig(Context context, String diskCachePath) {
		bitmapCache = new BitmapCache(this, diskCachePath);
	}

	public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
		BitmapGlobalConfig config = configMap.get(diskCachePath);
		if (config == null) {
			config = new BitmapGlobalConfig(context, diskCachePath);
			configMap.put(diskCachePath, config);
		}
		return config;
	}

	/**
	 * This stays null until set, so downloadBitmap fails; xUtils falls back to its default
	 * downloader.
	 */
	public Downloader getDownloader() {
		return downloader;
	}

	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	public PriorityExecutor getBitmapLoadExecutor() {
		return bitmapLoadExecutor;
	}

	public PriorityExecutor getDiskCacheExecutor() {
		return diskCacheExecutor;
	}
}
