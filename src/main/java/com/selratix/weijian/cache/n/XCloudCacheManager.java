/*
 * Caches images as PNG bytes at two levels: an in-memory LRU map weighed in bytes and an LRU disk
 * cache under the storage root. Both levels use the image id prefixed with "/img/" as the key. A
 * single instance is built lazily from the first context passed in, and its constructor sizes the
 * memory cache and opens the disk cache once. putImage fills each level on its own, so a failure
 * in one is logged and does not stop the other. getImage tries memory first, then disk, and
 * signals a miss by throwing.
 */
package com.selratix.weijian.cache.n;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.selratix.weijian.cache.LruDiskCache;
import com.selratix.weijian.cache.LruMemoryCache;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XCloudCacheManager {
	private static final String LLAG = "XCloudImageCacheManager";
	private LruMemoryCache<String, byte[]> mLruMemoryCache;// 内存缓存
	private LruDiskCache mLruDiskCache;
	private Context mContext;

	private static XCloudCacheManager instance;

	/** 默认缓存目录 */
	private static final File DEFAULT_IMAGE_DISK_CACHE_DIR = new File(FileHandler.getInstance().getAbsFliePath("/selratix/cache/img"));

	/** 默认缓存大小 */
	private static final long DEFAULT_IMAGE_DISK_CACHE_SIZE = 1024 * 1024 * 50;
	
	/**
	 * Share of the per-app memory class given to the memory cache; a 64 MB class gives round(64 ×
	 * 1048576 × 0.3) = 20132659 bytes.
	 */
	private static final float DEFAULT_MEMORY_PERCENT_MAX = 0.3f;

	private static final String IMG_PATH = "/img/";

	private static final int IMG_INDEX = 0;

	/**
	 * 单例加载
	 * 
	 * @param context
	 * @return instance
	 */
	public static XCloudCacheManager getInstance(Context context) {
		if (instance == null) {
			synchronized (XCloudCacheManager.class) {
				if (instance == null) {
					// Only the context from the first call is kept; later contexts are ignored.
					instance = new XCloudCacheManager(context);
				}
			}
		}
		return instance;
	}
	
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	private XCloudCacheManager(Context context) {
		mContext = context;
		int max = Math.round(getMemoryClass(mContext) * 1024f * 1024f * DEFAULT_MEMORY_PERCENT_MAX);
		init(DEFAULT_IMAGE_DISK_CACHE_DIR, DEFAULT_IMAGE_DISK_CACHE_SIZE, max);
	}

	/**
	 * 初始化缓存
	 * 
	 * @param imageCacheDir
	 * @param imageCacheSize
	 * @param max
	 */
	private void init(File imageCacheDir, long imageCacheSize, int max) {
		try {
			// On failure the disk cache stays null; the memory cache is still built, but getImage
			// then always throws.
			mLruDiskCache = LruDiskCache.open(imageCacheDir, 1, 1, imageCacheSize);
		} catch (IOException e) {
			mLruDiskCache = null;
			LogUtil.e(LLAG, "create disk cache error", e);
		}
		mLruMemoryCache = new LruMemoryCache<String, byte[]>(max) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				// Entries are weighed by their byte length, so the limit passed in is a byte
				// budget.
				return onSizeOf(key, value);
			}
		};
	}

	private int onSizeOf(String key, byte[] value) {
		return value.length;
	}

	private String formImageId(String imgId) {
		// For example "42" becomes "/img/42", and the same key is used in both caches.
		return IMG_PATH + imgId;
	}
	
	/**
	 * 保存图片
	 * 
	 * @param imgId
	 *            图片id
	 * @param bitmap
	 */
	public void putImage(String imgId, Bitmap bitmap) {
		String imageKey = formImageId(imgId);
		try {
			if (mLruDiskCache == null) {
				throw new NullPointerException("disk cache init error");
			}
			LruDiskCache.Snapshot snapshot = mLruDiskCache.get(imageKey);
			// An existing non-empty entry is left as it is; only a missing or zero-length entry is
			// written.
			if (snapshot == null || snapshot.getLength(IMG_INDEX)==0) {
				LruDiskCache.Editor editor = null;
				try {
					editor = mLruDiskCache.edit(imageKey);
					OutputStream out = editor.newOutputStream(IMG_INDEX);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						out.close();
					}
					editor.commit();
				} finally {
					if (editor != null) {
						editor.abort();
					}
				}
			} else {
				snapshot.close();
			}
		} catch (Exception e) {
			LogUtil.e(LLAG, "put image to disk cache error", e);
		}

		try {
			if (mLruMemoryCache == null) {
				throw new NullPointerException("memory cache init error");
			}
			// An image already in memory is not compressed again; otherwise the bitmap is
			// compressed a second time, separately from the disk write.
			if (!mLruMemoryCache.containsKey(imageKey)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				mLruMemoryCache.put(imageKey, out.toByteArray());
			}
		} catch (Exception e) {
			LogUtil.e(LLAG, "put image to memory cache error", e);
		}
	}

	/**
	 * Returns null on a miss in both caches as well as on any error, because getImage reports a
	 * miss by throwing.
	 */
	public byte[] getImageNotThrow(String imgId) {
		try {
			return getImage(imgId);
		} catch (Exception e) {
			LogUtil.d(LLAG, "getImageNetThrow error", e);
			return null;
		}
	}

	public byte[] getImage(String imgId) throws Exception {
		if (mLruMemoryCache == null) {
			LogUtil.e(LLAG, "memory cache init error");
			throw new NullPointerException("memory cache init error");
		}

		if (mLruDiskCache == null) {
			LogUtil.e(LLAG, "disk cache init error");
			throw new NullPointerException("disk cache init error");
		}

		String imageKey = formImageId(imgId);
		byte[] images = mLruMemoryCache.get(imageKey);
		if (images == null) {
			// A key with no cache file goes to the miss exception without opening a snapshot.
			if (mLruDiskCache.getCacheFile(imageKey, IMG_INDEX) != null) {
				LruDiskCache.Snapshot snapshot = null;
				try {
					snapshot = mLruDiskCache.get(imageKey);
					if (snapshot != null) {
						FileInputStream in = snapshot.getInputStream(IMG_INDEX);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buff = new byte[1024];
						int len;
						while ((len = in.read(buff)) != -1) {
							out.write(buff, 0, len);
						}
						// A disk hit returns the file's bytes without placing them in the memory
						// cache; the finally block closes the snapshot.
						return out.toByteArray();
					}
				} finally {
					if (snapshot != null) {
						snapshot.close();
					}
				}
			}
			throw new NullPointerException("read cache is not");
		}
		// A copy is returned so callers cannot change the bytes held in the cache.
		return images.clone();
	}
}
