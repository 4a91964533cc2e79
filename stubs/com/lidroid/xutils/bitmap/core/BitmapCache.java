// Stand-in for xUtils' BitmapCache: bitmaps kept in memory (LRU) and their bytes on disk, downloaded through the config's Downloader.
package com.lidroid.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapCache {
	private final BitmapGlobalConfig globalConfig;
	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public BitmapCache(BitmapGlobalConfig globalConfig, String diskCachePath) {
		this.globalConfig = globalConfig;
		this.diskCacheDir = diskCachePath == null ? null : new File(diskCachePath);
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		return uri == null ? null : memCache.get(uri + config);
	}

	/** Decodes the bytes stored for the uri, keeping the bitmap in memory too; null when none are stored. */
	public Bitmap getBitmapFromDiskCache(String uri, BitmapDisplayConfig config) {
		File file = diskFile(uri);
		if (file == null || !file.isFile()) {
			return null;
		}
		Bitmap bitmap = decode(file.getAbsolutePath(), null, config);
		if (bitmap != null) {
			memCache.put(uri + config, bitmap);
		}
		return bitmap;
	}

	/** Downloads the uri's bytes, stores them and returns the bitmap, or null when the download fails. */
	public Bitmap downloadBitmap(String uri, BitmapDisplayConfig config, BitmapUtils.BitmapLoadTask<?> task) {
		Downloader downloader = globalConfig.getDownloader();
		if (downloader == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long expiry = downloader.downloadToStream(uri, out, task);
		if (expiry < 0) {
			return null;
		}
		return putBitmap(uri, config, out.toByteArray(), expiry);
	}

	/** Stores the bytes on disk and their bitmap in memory; returns the bitmap (null if they don't decode). */
	public Bitmap putBitmap(String uri, BitmapDisplayConfig config, byte[] data, long expiryTimestamp) {
		// expiryTimestamp is dropped, so stored bitmaps never expire; xUtils' caches keep and
		// check each entry's expiry.
		File file = diskFile(uri);
		if (file != null && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			} catch (IOException e) {
				file.delete();
			}
		}
		Bitmap bitmap = decode(null, data, config);
		if (bitmap != null) {
			memCache.put(uri + config, bitmap);
		}
		return bitmap;
	}

	private File diskFile(String uri) {
		if (diskCacheDir == null || uri == null) {
			return null;
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
			return new File(diskCacheDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decodes a file or bytes, sampled down to fit the config's maximum size. */
	private static Bitmap decode(String path, byte[] data, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapSize max = config == null ? null : config.getBitmapMaxSize();
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
			options.inJustDecodeBounds = true;
			decode(path, data, options);
			int sample = 1;
			while (options.outWidth / sample > max.getWidth() || options.outHeight / sample > max.getHeight()) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return decode(path, data, options);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
