/*
 * Delivers the success event, handing the loaded data captured at post time to onSuccess together
 * with the ident, cookie and resource.
 */
package com.selratix.weijian.load.core.post;

import com.selratix.weijian.load.core.ResLoadCallback;

public class SuccessRunnable<OnlyIdent, Cookie, ResouceIdent, Data> extends LoadCallbackRunnable<OnlyIdent, Cookie, ResouceIdent, Data> {

	Data data;

	public SuccessRunnable(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback,
			Data data) {
		super(ident, cookie, resouceIdent, callback);
		this.data = data;
	}

	@Override
	public void run() {
		callback.onSuccess(ident, cookie, resouceIdent, data);
	}

}
