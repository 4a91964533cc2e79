/*
 * Declares callbacks for one request: start, byte progress, finish, success, and failure with its
 * error.
 */
package com.selratix.weijian.manager;

public interface Manager2Listener {

	public void onStart();

	public void onProgress(int bytesWritten, int totalSize);

	public void onFinish();

	public void onSuccess();

	public void onFailure(Throwable error);

}
