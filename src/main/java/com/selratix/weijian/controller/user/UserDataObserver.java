/*
 * Listener contract for data, login and account-binding change notifications.
 */
package com.selratix.weijian.controller.user;

public interface UserDataObserver {
	/**
	 * @param key 用于通知什么数据变换了
	 */
	public void notifyDataChanged(int key);
	public void notifyLoginChanged();
	public void notifyAccountBindChanged();
}
