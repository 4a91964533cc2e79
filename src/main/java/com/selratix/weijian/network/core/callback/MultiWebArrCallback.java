package com.selratix.weijian.network.core.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * One request shared by several callers: every event goes to each registered callback. The list is
 * guarded by the given lock (the one the owner also holds around its own bookkeeping).
 */
public class MultiWebArrCallback<T> implements WebCallback<T> {

    private final ReadWriteLock mLock;

    private final List<WebCallback<T>> mCallbacks = new ArrayList<WebCallback<T>>();

    public MultiWebArrCallback(ReadWriteLock lock) {
        mLock = lock;
    }

    public void addCallback(WebCallback<T> callback) {
        mLock.writeLock().lock();
        try {
            mCallbacks.add(callback);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void removeCallback(WebCallback<T> callback) {
        mLock.writeLock().lock();
        try {
            mCallbacks.remove(callback);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public boolean containsCallback(WebCallback<T> callback) {
        mLock.readLock().lock();
        try {
            return mCallbacks.contains(callback);
        } finally {
            mLock.readLock().unlock();
        }
    }

    public int sizeCallback() {
        mLock.readLock().lock();
        try {
            return mCallbacks.size();
        } finally {
            mLock.readLock().unlock();
        }
    }

    /**
     * A copy taken under the read lock, so a callback that removes itself (or cancels) while it
     * is being called does not disturb the loop.
     */
    private List<WebCallback<T>> copyCallbacks() {
        mLock.readLock().lock();
        try {
            return new ArrayList<WebCallback<T>>(mCallbacks);
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void onConnect(AsyncHttpResponse response) {
        for (WebCallback<T> callback : copyCallbacks()) {
            callback.onConnect(response);
        }
    }

    @Override
    public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
        for (WebCallback<T> callback : copyCallbacks()) {
            callback.onProgress(response, downloaded, total);
        }
    }

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, int ret, T result) {
        for (WebCallback<T> callback : copyCallbacks()) {
            callback.onCompleted(e, source, ret, result);
        }
    }
}
