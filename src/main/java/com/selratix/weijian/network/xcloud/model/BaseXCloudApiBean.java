package com.selratix.weijian.network.xcloud.model;

/**
 * IXCloudApiBean 的普通实现，由解析回调逐项填写
 */
public class BaseXCloudApiBean<T> implements IXCloudApiBean<T> {

	private int status;
	private String desc;
	private T data;

	public BaseXCloudApiBean() {
	}

	BaseXCloudApiBean(int status) {
		this.status = status;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
