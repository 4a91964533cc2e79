/*
 * Delivers the finish event by calling onFinish with the ident, cookie and resource captured when
 * CallBackPostManager.postFinish built it.
 */
package com.selratix.weijian.load.core.post;

import com.selratix.weijian.load.core.ResLoadCallback;

public class FinishRunnable<OnlyIdent, Cookie, ResouceIdent, Data> extends LoadCallbackRunnable<OnlyIdent, Cookie, ResouceIdent, Data> {

	public FinishRunnable(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback) {
		super(ident, cookie, resouceIdent, callback);
	}

	@Override
	public void run() {
		callback.onFinish(ident, cookie, resouceIdent);
	}

}
