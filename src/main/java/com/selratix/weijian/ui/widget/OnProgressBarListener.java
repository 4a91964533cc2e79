/*
 * Callback that receives a new progress value together with a load length.
 */
package com.selratix.weijian.ui.widget;

public interface OnProgressBarListener {
	/**
	 * 进度变化的回调
	 */
	public void onProgressChange(int newProgress, int loadLength);

}
