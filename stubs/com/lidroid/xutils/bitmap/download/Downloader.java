// Stand-in for xUtils' Downloader: writes the bytes at a uri to a stream and returns their expiry time, or -1 on failure.
package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;

import java.io.OutputStream;

public abstract class Downloader {
	public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);
}
