/*
 * Receives the lifecycle events of one load, each tagged with the caller's ident, cookie and
 * resource. CallBackPostManager invokes these on its Looper's thread through posted runnables.
 */
package com.selratix.weijian.load.core;

public interface ResLoadCallback<OnlyIdent, Cookie,ResouceIdent, Data> {
	public void onStart(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent);
	public void onProgress(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, int bytes, int total);
	public void onFinish(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent);

	public void onSuccess(OnlyIdent ident,Cookie cookie, ResouceIdent resouceIdent, Data result);

	public void onFailure(OnlyIdent ident, Cookie cookie, ResouceIdent resouceIdent, String errorInfo, Throwable e);
}
