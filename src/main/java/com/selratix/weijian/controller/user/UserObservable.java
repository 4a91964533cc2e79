package com.selratix.weijian.controller.user;

import android.database.Observable;

/**
 * 用户数据被观察者：登录、资料和帐号绑定的变化通知给每个 UserDataObserver
 */
public class UserObservable extends Observable<UserDataObserver> {

	/**
	 * Observers are called from the last registered back to the first, so one may unregister
	 * itself while being notified.
	 */
	public void notifyLoginChanged() {
		// Observers run on the calling thread with the list locked.
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyLoginChanged();
			}
		}
	}

	/**
	 * key is passed through as given; this class does not check it.
	 */
	public void notifyDataChanged(int key) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyDataChanged(key);
			}
		}
	}

	public void notifyAccountBindChanged() {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyAccountBindChanged();
			}
		}
	}
}
