// Stand-in for xUtils' BitmapUtils: display() loads a bitmap from memory, disk or the Downloader on a worker thread and shows it in the view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context context;
	private final BitmapGlobalConfig globalConfig;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	/** The latest load of each view, so an older one that finishes later is not shown. */
	private final Map<View, BitmapLoadTask<?>> tasks = new WeakHashMap<>();

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.globalConfig = BitmapGlobalConfig.getInstance(this.context, diskCachePath);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		if (displayConfig == null) {
			displayConfig = defaultDisplayConfig;
		}
		if (callBack == null) {
			callBack = new DefaultCallBack<>();
		}
		BitmapLoadTask<?> old;
		synchronized (tasks) {
			old = tasks.remove(container);
		}
		if (old != null) {
			old.cancel();
		}
		// An empty uri fails with a null drawable here; xUtils passes the display config's
		// load-failed drawable instead.
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, null);
			return;
		}
		Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig);
		if (bitmap != null) {
			callBack.onLoadCompleted(container, uri, bitmap, displayConfig);
			return;
		}
		BitmapLoadTask<T> task = new BitmapLoadTask<>(container, uri, displayConfig, callBack);
		synchronized (tasks) {
			tasks.put(container, task);
		}
		globalConfig.getBitmapLoadExecutor().execute(task);
	}

	public class BitmapLoadTask<T extends View> implements Runnable {
		private final WeakReference<T> containerReference;
		private final String uri;
		private final BitmapDisplayConfig displayConfig;
		private final BitmapLoadCallBack<T> callBack;
		private volatile boolean cancelled;

		BitmapLoadTask(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
			this.containerReference = new WeakReference<>(container);
			this.uri = uri;
			this.displayConfig = config;
			this.callBack = callBack;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		void cancel() {
			cancelled = true;
		}

		/** The view to show the bitmap in, or null once it is gone or another load took it over. */
		public T getTargetContainer() {
			T container = containerReference.get();
			if (container == null) {
				return null;
			}
			synchronized (tasks) {
				return tasks.get(container) == this ? container : null;
			}
		}

		public void updateProgress(final long total, final long current) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					T container = getTargetContainer();
					if (container != null && !cancelled) {
						callBack.onLoading(container, uri, displayConfig, total, current);
					}
				}
			});
		}

		@Override
		public void run() {
			if (cancelled || getTargetContainer() == null) {
				return;
			}
			Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromDiskCache(uri, displayConfig);
			if (bitmap == null && !cancelled) {
				bitmap = globalConfig.getBitmapCache().downloadBitmap(uri, displayConfig, this);
			}
			final Bitmap result = bitmap;
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					T container = getTargetContainer();
					if (container == null || cancelled) {
						return;
					}
					synchronized (tasks) {
						tasks.remove(container);
					}
					if (result != null) {
						callBack.onLoadCompleted(container, uri, result, displayConfig);
					} else {
						callBack.onLoadFailed(container, uri, null);
					}
				}
			});
		}
	}

	/** Shows the bitmap as an ImageView's image, else as the view's background; a failure shows nothing new. */
	private class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
		@Override
		public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			}
		}

		/**
		 * This does nothing on failure, while xUtils' default callback shows the failed drawable.
		 */
		@Override
		public void onLoadFailed(T container, String uri, Drawable drawable) {
		}
	}
}
