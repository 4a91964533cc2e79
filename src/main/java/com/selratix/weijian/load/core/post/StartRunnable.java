/*
 * Delivers the start event by calling onStart with the ident, cookie and resource captured when
 * CallBackPostManager.postStart built it.
 */
package com.selratix.weijian.load.core.post;

import com.selratix.weijian.load.core.ResLoadCallback;

public class StartRunnable<OnlyIdent, Cookie, ResouceIdent, Data> extends LoadCallbackRunnable<OnlyIdent, Cookie, ResouceIdent, Data> {

	public StartRunnable(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback) {
		super(ident, cookie, resouceIdent, callback);
	}

	@Override
	public void run() {
		callback.onStart(ident, cookie, resouceIdent);
	}
}
