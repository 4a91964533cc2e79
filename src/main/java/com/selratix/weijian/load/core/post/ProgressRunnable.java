/*
 * Delivers a progress event: onProgress receives bytesWritten as bytes and totalSize as total.
 * Both ints are captured when CallBackPostManager.postProgress builds the runnable.
 */
package com.selratix.weijian.load.core.post;

import com.selratix.weijian.load.core.ResLoadCallback;

public class ProgressRunnable<OnlyIdent, Cookie, ResouceIdent, Data> extends LoadCallbackRunnable<OnlyIdent, Cookie, ResouceIdent, Data> {

	int bytesWritten;
	int totalSize;

	public ProgressRunnable(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback,
			int bytesWritten, int totalSize) {
		super(ident, cookie, resouceIdent, callback);
		this.bytesWritten = bytesWritten;
		this.totalSize = totalSize;
	}

	@Override
	public void run() {
		callback.onProgress(ident, cookie, resouceIdent, bytesWritten, totalSize);
	}

}
