package com.selratix.weijian.manager;

/**
 * Callback contract for BaseManager loads; every method gets the request code and a token.
 */
public interface DataStatusListener {

	/**
	 * 即将开始加载数据
	 * @param reqCode 请求码
	 * @param token 多次请求加载相同数据时的标识，避免错乱
	 */
	public void onStart(int reqCode, int token);
	/**
	 * 结束加载数据
	 * @param reqCode
	 * @param token 多次请求加载相同数据时的标识，避免错乱
	 */
	public void onFinish(int reqCode, int token);
	/**
	 * 加载数据过程中
	 * @param reqCode
	 * @param token 多次请求加载相同数据时的标识，避免错乱
	 * @param progress 进度
	 * @param max 多少
	 */
	public void onProgress(int reqCode, int token, int progress, int max);
	/**
	 * 加载数据成功
	 * @param reqCode
	 * @param token 多次请求加载相同数据时的标识，避免错乱
	 */
	public void onSuccess(int reqCode, int token);
	/**
	 * 加载数据失败
	 * @param reqCode
	 * @param token 多次请求加载相同数据时的标识，避免错乱
	 */
	public void onFailure(int reqCode, int token);
	
	
}
