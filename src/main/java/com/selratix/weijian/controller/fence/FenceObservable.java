package com.selratix.weijian.controller.fence;

import android.database.Observable;

import com.selratix.weijian.dbmodel.Fence;

import java.util.List;

/**
 * 围栏数据被观察者，把 FenceController 的变化通知给每个 FenceDataObserver
 */
public class FenceObservable extends Observable<FenceDataObserver> {

	/**
	 * Observers are called from the last registered back to the first, so one may unregister
	 * itself while being notified.
	 */
	public void notifyLoadAllFence(String friendId, List<Fence> fences) {
		// Observers run on the calling thread while the list lock is held, so registering from
		// another thread waits for the loop to finish.
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				// All observers share the one fences list object.
				mObservers.get(i).notifyLoadAllFence(friendId, fences);
			}
		}
	}

	/**
	 * Same reverse order and lock as notifyLoadAllFence. An observer added mid-loop is not called
	 * this round.
	 */
	public void notifyAddFence(Fence fence) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyAddFence(fence);
			}
		}
	}

	public void notifyModBindName(String friendId, String bindId, String bindName) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyModBindName(friendId, bindId, bindName);
			}
		}
	}

	public void notifyModBindFence(Fence fence) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyModBindFence(fence);
			}
		}
	}

	public void notifyDeleteFence(String friendId, String bindId) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).notifyDeleteFence(friendId, bindId);
			}
		}
	}
}
