/*
 * Delivers a failure event: onFailure receives the error text and throwable captured at post time,
 * plus the ident, cookie and resource held by LoadCallbackRunnable.
 */
package com.selratix.weijian.load.core.post;

import com.selratix.weijian.load.core.ResLoadCallback;

public class FailureRunnable<OnlyIdent, Cookie, ResouceIdent, Data> extends LoadCallbackRunnable<OnlyIdent, Cookie, ResouceIdent, Data> {

	String errorInfo;
	Throwable throwable;

	public FailureRunnable(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback,
			String errorInfo, Throwable throwable) {
		super(ident, cookie, resouceIdent, callback);
		this.errorInfo = errorInfo;
		this.throwable = throwable;
	}

	@Override
	public void run() {
		callback.onFailure(ident, cookie, resouceIdent, errorInfo, throwable);
	}

}
