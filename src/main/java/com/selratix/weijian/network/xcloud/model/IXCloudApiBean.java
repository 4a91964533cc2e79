package com.selratix.weijian.network.xcloud.model;

/**
 * XCloud返回结果：status、desc 和 data
 * <p>{@link #ERROR} 请求或解析失败（status -5，界面按连接错误处理），{@link #NULL} 服务器无内容返回（HTTP 204，status -4）</p>
 */
public interface IXCloudApiBean<T> {

	IXCloudApiBean ERROR = new BaseXCloudApiBean<Object>(-5);

	IXCloudApiBean NULL = new BaseXCloudApiBean<Object>(-4);

	int getStatus();

	void setStatus(int status);

	String getDesc();

	T getData();
}
