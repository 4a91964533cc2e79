/*
 * Loads a resource for a caller-chosen ident: it first tries a synchronous cache load and
 * otherwise queues a download task. Callbacks are not invoked directly. They go through a
 * CallBackPostManager bound to one Looper and arrive on that looper's thread. The cache loader
 * must be set before any load, and a per-call or default callback must be present.
 */
package com.selratix.weijian.load.core;

import android.content.Context;
import android.os.Looper;

import com.selratix.weijian.load.core.post.CallBackPostManager;

public class LoadResManger<OnlyIdent, Cookie, ResouceIdent, Data> {

	ResDownManager<OnlyIdent, Cookie, ResouceIdent, Data> mDownManager;

	SynResLoadInterface<ResouceIdent, Data> mCacheResLoadInterface;

	Context mContext;
	ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> mDefaultCallback;

	CallBackPostManager<OnlyIdent, Cookie, ResouceIdent, Data> mCallBackPostManager;

	public LoadResManger(Context context) {
		// Looper.myLooper() is the calling thread's looper, which is null on a thread without one.
		this(context, Looper.myLooper());
	}

	public LoadResManger(Context context, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> defaultCallback) {
		this(context, Looper.myLooper(), defaultCallback);
	}

	public LoadResManger(Context context, Looper looper) {
		this(context, looper, null);
	}

	public LoadResManger(Context context, Looper looper, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> defaultCallback) {
		mContext = context;
		mDefaultCallback = defaultCallback;
		mCallBackPostManager = new CallBackPostManager<OnlyIdent, Cookie, ResouceIdent, Data>(looper);
		mDownManager = new ResDownManager<OnlyIdent, Cookie, ResouceIdent, Data>(context);
	}

	public void setCacheResLoadInterface(SynResLoadInterface<ResouceIdent, Data> cacheResLoadInterface) {
		this.mCacheResLoadInterface = cacheResLoadInterface;
	}

	public void setDefaultCallback(ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback) {
		this.mDefaultCallback = callback;
	}

	public void asynLoad(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent) {
		// Fails fast unless a default callback came from a constructor or setDefaultCallback.
		if (mDefaultCallback == null) {
			throw new NullPointerException("default bitmap callback not set");
		}
		asynLoad(ident, cookie, resouceIdent, mDefaultCallback);
	}

	public void asynLoad(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback) {
		if (callback == null) {
			throw new NullPointerException("bitmap callback is null");
		}

		if (ident == null) {
			throw new NullPointerException("only Ident is null");
		}
		// Start is posted before the cache lookup, so onStart is queued ahead of any success or
		// finish for this call.
		mCallBackPostManager.postStart(callback, ident, cookie, resouceIdent);

		Data result = null;

		ResLoadException error = null;
		try {
			// mCacheResLoadInterface must be set beforehand; any ResLoadException counts as a
			// miss.
			result = mCacheResLoadInterface.loadRes(resouceIdent);
		} catch (ResLoadException e) {
			error = e;
		}

		if (error == null) {
			// On a hit, success then finish are posted; on a miss, only onStart has been posted
			// here.
			mCallBackPostManager.postSuccess(callback, ident, cookie, resouceIdent, result);
			mCallBackPostManager.postFinish(callback, ident, cookie, resouceIdent);
		} else {
			// not in the cache: queue it for download
			mDownManager.addImageTask(resouceIdent, new AsyncLoadResTask<OnlyIdent, Cookie, ResouceIdent, Data>(ident, cookie, callback));
		}
	}

	public static interface SynResLoadInterface<ResouceIdent, Data> {
		public Data loadRes(ResouceIdent resouceIdent) throws ResLoadException;
	}

	public static interface AsyncResLoadInterface<ResouceIdent, Data> {
	}

}
