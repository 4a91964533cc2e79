/*
 * Base for data managers that report loading events to any number of DataStatusListener objects
 * and keep a simple data status. Registration takes the write lock, and each post method iterates
 * under the read lock, calling every listener on the caller's thread. The status starts as
 * DATA_STATUS_NOT_LOAD and changes only through setDataStatus.
 */
package com.selratix.weijian.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BaseManager {

	/** 未被加载 */
	public static final int DATA_STATUS_NOT_LOAD = 2;
	/**正在加载中*/
	public static final int DATA_STATUS_LOADING = 3;
	/** 数据加载成功 */
	public static final int DATA_STATUS_OK = 0;
	/** 数据无效 */
	public static final int DATA_STATUS_NOT = 1;
	/**数据加载异常*/
	public static final int DATA_STATUS_ERROR = -1;

	Context mContext;
	/**
	 * Guarded by listenersLock. ArrayList allows duplicates, so a listener registered twice gets
	 * every event twice, and unRegister removes one copy.
	 */
	List<DataStatusListener> listeners;
	ReadWriteLock listenersLock;
	/**
	 * Holds one of the DATA_STATUS_* values. The values do not follow loading order: for example,
	 * OK is 0 and NOT_LOAD is 2.
	 */
	int dataStatus;

	public BaseManager(Context context) {
		mContext = context;
		listeners = new ArrayList<DataStatusListener>();
		listenersLock = new ReentrantReadWriteLock();
		dataStatus = DATA_STATUS_NOT_LOAD;
	}

	public void registerDataStatusListener(DataStatusListener listener) {
		listenersLock.writeLock().lock();
		try {
			listeners.add(listener);
		} finally {
			listenersLock.writeLock().unlock();
		}
	}

	public void unRegisterDataStatusListener(DataStatusListener listener) {
		listenersLock.writeLock().lock();
		try {
			listeners.remove(listener);
		} finally {
			listenersLock.writeLock().unlock();
		}
	}

	protected final void postStart(int reqCode, int token) {
		// The read lock lets several posts run at once but blocks register and unregister. A
		// callback that registers or unregisters on this thread would wait forever, because a
		// ReentrantReadWriteLock cannot upgrade a held read lock to the write lock.
		listenersLock.readLock().lock();
		try {
			for (DataStatusListener listener : listeners) {
				listener.onStart(reqCode, token);
			}
		} finally {
			listenersLock.readLock().unlock();
		}
	}

	protected final void postFinish(int reqCode, int token) {
		listenersLock.readLock().lock();
		try {
			for (DataStatusListener listener : listeners) {
				listener.onFinish(reqCode, token);
			}
		} finally {
			listenersLock.readLock().unlock();
		}
	}

	protected final void postSuccess(int reqCode, int token) {
		listenersLock.readLock().lock();
		try {
			for (DataStatusListener listener : listeners) {
				listener.onSuccess(reqCode, token);
			}
		} finally {
			listenersLock.readLock().unlock();
		}
	}

	protected final void postFailure(int reqCode, int token) {
		listenersLock.readLock().lock();
		try {
			for (DataStatusListener listener : listeners) {
				listener.onFailure(reqCode, token);
			}
		} finally {
			listenersLock.readLock().unlock();
		}
	}

	
	protected final void postProgress(int reqCode, int token, int progress, int max) {
		listenersLock.readLock().lock();
		try {
			for (DataStatusListener listener : listeners) {
				listener.onProgress(reqCode, token, progress, max);
			}
		} finally {
			listenersLock.readLock().unlock();
		}
	}
	
	
	protected final void setDataStatus(int dataStatus) {
		this.dataStatus = dataStatus;
	}

	public final int getDataStatus() {
		return dataStatus;
	}

}
