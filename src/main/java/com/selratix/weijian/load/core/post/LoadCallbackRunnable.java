/*
 * Base for the posted callback runnables: stores the ident, cookie, resource and callback at
 * construction. Each subclass's run can then call one callback method later on the handler's
 * thread.
 */
package com.selratix.weijian.load.core.post;

import com.selratix.weijian.load.core.ResLoadCallback;

public abstract class LoadCallbackRunnable<OnlyIdent, Cookie, ResouceIdent, Data> implements Runnable {

	OnlyIdent ident;
	Cookie cookie;
	ResouceIdent resouceIdent;
	ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback;

	public LoadCallbackRunnable(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback) {
		super();
		this.ident = ident;
		this.cookie = cookie;
		this.resouceIdent = resouceIdent;
		this.callback = callback;
	}

}
