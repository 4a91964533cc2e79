/*
 * Turns each load event into a runnable that calls the matching ResLoadCallback method, and posts
 * it to a Handler on one Looper so the callback runs on that looper's thread. Undelayed Handler
 * posts run in the order posted, so a cache hit delivers onStart, onSuccess, then onFinish. The
 * post methods are synchronized on the manager.
 */
package com.selratix.weijian.load.core.post;

import android.os.Handler;
import android.os.Looper;

import com.selratix.weijian.load.core.ResLoadCallback;

public class CallBackPostManager<OnlyIdent, Cookie, ResouceIdent, Data> {

	Handler mHandler;

	public CallBackPostManager(Looper looper) {
		// Fixed at construction: every post goes to this looper's queue, whichever thread calls
		// the post method.
		mHandler = new Handler(looper);
	}

	public synchronized void postStart(ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback, OnlyIdent ident, Cookie cookie,
			ResouceIdent resouceIdent) {
		mHandler.post(new StartRunnable<OnlyIdent, Cookie, ResouceIdent, Data>(ident, cookie, resouceIdent, callback));
	}

	public synchronized void postProgress(ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback, OnlyIdent ident, Cookie cookie,
			ResouceIdent resouceIdent, int bytesWritten, int totalSize) {
		mHandler.post(new ProgressRunnable<OnlyIdent, Cookie, ResouceIdent, Data>(ident, cookie, resouceIdent, callback, bytesWritten, totalSize));
	}

	public synchronized void postFinish(ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback, OnlyIdent ident, Cookie cookie,
			ResouceIdent resouceIdent) {
		mHandler.post(new FinishRunnable<OnlyIdent, Cookie, ResouceIdent, Data>(ident, cookie, resouceIdent, callback));
	}

	public synchronized void postSuccess(ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback, OnlyIdent ident, Cookie cookie,
			ResouceIdent resouceIdent, Data data) {
		mHandler.post(new SuccessRunnable<OnlyIdent, Cookie, ResouceIdent, Data>(ident, cookie, resouceIdent, callback, data));
	}

	public synchronized void postFailure(ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback, OnlyIdent ident, Cookie cookie,
			ResouceIdent resouceIdent, String errorInfo, Throwable throwable) {
		mHandler.post(new FailureRunnable<OnlyIdent, Cookie, ResouceIdent, Data>(ident, cookie, resouceIdent, callback, errorInfo, throwable));
	}
}
