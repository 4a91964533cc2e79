/*
 * Cancels one caller's share of a shared image download started by
 * ImageController.simpleImgContent. cancel withdraws only that caller's callback and cancels the
 * underlying download future once no callbacks remain, so other callers waiting on the same image
 * still get their result. Each method takes the shared lock when one was given.
 */
package com.selratix.weijian.controller.image;

import com.selratix.weijian.network.core.callback.WebCallback;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.Cancellable;

import java.util.concurrent.locks.ReadWriteLock;

class ImgDownCancelback implements Cancellable {
    SimpleImgDownInfo mImgDownInfo;
    WebCallback<ByteBufferList> mCallback;
    ReadWriteLock mLock;

    public ImgDownCancelback(SimpleImgDownInfo imgDownInfo,
            WebCallback<ByteBufferList> callback, ReadWriteLock lock) {
        this.mImgDownInfo = imgDownInfo;
        this.mCallback = callback;
        this.mLock = lock;
    }

    @Override
    public boolean cancel() {
        if (mLock != null)
            mLock.writeLock().lock();
        try {
            mImgDownInfo.callbacks.removeCallback(mCallback);
            // Example: two callers share a download; the first cancel leaves one callback and the
            // download keeps running, the second leaves zero and cancels it.
            if (mImgDownInfo.callbacks.sizeCallback() == 0)
                mImgDownInfo.future.cancel();
        } finally {
            if (mLock != null)
                mLock.writeLock().unlock();
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        if (mLock != null)
            mLock.readLock().lock();
        try {
            // cancelled once the callback has been removed
            return !mImgDownInfo.callbacks.containsCallback(mCallback);
        } finally {
            if (mLock != null)
                mLock.readLock().unlock();
        }
    }

    @Override
    public boolean isDone() {
        if (mLock != null)
            mLock.readLock().lock();
        try {
            // Reports the shared download's state, not whether this caller was cancelled.
            return mImgDownInfo.future.isDone();
        } finally {
            if (mLock != null)
                mLock.readLock().unlock();
        }
    }

}
