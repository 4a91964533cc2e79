/*
 * No-op DataStatusListener: every callback has an empty body, so a subclass overrides only the
 * events it needs.
 */
package com.selratix.weijian.manager;

/**
 * 一个默认的DataStatusListener
 */
public class BaseDataStatusListener implements DataStatusListener{

	public void onStart(int reqCode, int token) {
		
	}

	public void onFinish(int reqCode, int token) {
		
	}

	public void onProgress(int reqCode, int token, int progress, int max) {
		
	}

	public void onSuccess(int reqCode, int token) {
		
	}

	public void onFailure(int reqCode, int token) {
		
	}

}
