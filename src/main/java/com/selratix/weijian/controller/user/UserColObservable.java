package com.selratix.weijian.controller.user;

import android.database.Observable;

import com.selratix.weijian.model.CollectPosition;

import java.util.List;

/**
 * 收藏位置被观察者：把收藏位置的变化通知给每个 UserColDataObserver
 */
public class UserColObservable extends Observable<UserColDataObserver> {

	/**
	 * Observers are called from the last registered back to the first, so one may unregister
	 * itself while being notified.
	 */
	public void notifyGetColPos(List<CollectPosition> colPosArray) {
		// Every observer receives the same list object, so edits by one are visible to the rest.
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyGetColPos(colPosArray);
			}
		}
	}

	/**
	 * The same colPos instance goes to every observer.
	 */
	public void notifySetColPos(CollectPosition colPos) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifySetColPos(colPos);
			}
		}
	}

	public void notifyEditColPos() {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyEditColPos();
			}
		}
	}

	public void notifyRemoveColPos() {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyRemoveColPos();
			}
		}
	}
}
