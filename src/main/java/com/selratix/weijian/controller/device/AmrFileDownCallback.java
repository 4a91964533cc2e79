/*
 * Cancellable handle for one callback registered on a shared download described by
 * SimpleAmrFileDownInfo, answering from and acting on that download's callback list and future.
 * Queries take the read lock and cancel takes the write lock; a null lock means no locking.
 */
package com.selratix.weijian.controller.device;

import com.selratix.weijian.network.core.callback.WebCallback;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.Cancellable;

import java.util.concurrent.locks.ReadWriteLock;

public class AmrFileDownCallback implements Cancellable {

	SimpleAmrFileDownInfo amrFileDownInfo;
	WebCallback<ByteBufferList> mCallback;
	ReadWriteLock mLock;

	public AmrFileDownCallback(SimpleAmrFileDownInfo amrFileDownInfo,
			WebCallback<ByteBufferList> callback, ReadWriteLock lock) {
		this.amrFileDownInfo = amrFileDownInfo;
		this.mCallback = callback;
		this.mLock = lock;
	}

	@Override
	public boolean isDone() {
		if (mLock != null) mLock.readLock().lock();
		try {
			return amrFileDownInfo.future.isDone();
		} finally {
			if (mLock != null) mLock.readLock().unlock();
		}
	}

	@Override
	public boolean isCancelled() {
		if (mLock != null) mLock.readLock().lock();
		try {
			// Reports true once the callback is no longer registered.
			return !amrFileDownInfo.callbacks.containsCallback(mCallback);
		} finally {
			if (mLock != null) mLock.readLock().unlock();
		}
	}

	@Override
	public boolean cancel() {
		if (mLock != null) mLock.writeLock().lock();
		try {
			// The download future is cancelled only when this was the last callback, so other
			// waiters keep receiving data; it returns true even if the callback was already gone.
			amrFileDownInfo.callbacks.removeCallback(mCallback);
			if (amrFileDownInfo.callbacks.sizeCallback() == 0) {
				amrFileDownInfo.future.cancel();
			}
		} finally {
			if (mLock != null) mLock.writeLock().unlock();
		}
		return true;
	}

}
