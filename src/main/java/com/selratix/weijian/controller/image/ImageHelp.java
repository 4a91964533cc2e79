/*
 * Tracks image requests for a set of slots, each keyed by a caller-chosen onlyStr and carrying a
 * cookie of type T. attach starts a shared download through ImageController.simpleImgContent with
 * a callback that does nothing. Results arrive instead through an ImageObserver registered in
 * init, which removes every entry waiting on the cached id and hands their onlyStrs and cookies to
 * the ImageHelpCallback. init must run before attach or destroy, since it creates the lock,
 * controller and observer; destroy cancels outstanding requests and unregisters.
 */
package com.selratix.weijian.controller.image;

import android.content.Context;

import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageHelp<T> {
    /**
     * Receives parallel lists: onlyStrs.get(i) and infos.get(i) come from the same attached
     * request.
     */
    public static interface ImageHelpCallback<T> {
        public void onCallback(ArrayList<String> onlyStrs, ArrayList<T> infos, String imgId);
    }

    /**
     * Indexed by image id, to find everyone waiting on a cached image, and by onlyStr, to replace
     * a slot's earlier request.
     */
    IndexList<MInfo<T>> infos = new IndexList<ImageHelp.MInfo<T>>(
            new IndexList.IndexInfo<MInfo<T>>("imgid") {

                @Override
                public String getFieldKey(MInfo<T> object) {
                    return object.imgId;
                }
            }, new IndexList.IndexInfo<MInfo<T>>("onlyStr") {

                @Override
                public String getFieldKey(MInfo<T> object) {
                    return object.onlyStr;
                }
            });

    ReadWriteLock mLock;
    Context mContext;
    ImageHelpCallback<T> mCallback;
    ImageController mController;
    MObserver mObserver;

    /**
     * Keeps the application context rather than the one passed in, and clears any entries left
     * from an earlier use.
     */
    public void init(Context context, ImageHelpCallback<T> callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
        mLock = new ReentrantReadWriteLock();
        infos.clear();
        mController = ImageController.getInstance(mContext);
        mObserver = new MObserver();
        mController.registerObserver(mObserver);
    }

    /**
     * Allows one request per onlyStr: an earlier one is removed and cancelled before the new one
     * is added, so a later notification for its image no longer reports this slot.
     */
    public void attach(String imgId, String onlyStr, T userInfo) {
        mLock.writeLock().lock();
        try {
            MInfo<T> info = infos.getItemByKey("onlyStr", onlyStr);
            if (info != null) {
                infos.remove(info);
                info.future.cancel();
            }
            MInfo<T> mInfo = new MInfo<T>();
            mInfo.imgId = imgId;
            mInfo.cookie = userInfo;
            mInfo.onlyStr = onlyStr;
            // The callback is empty because completion is seen through the observer, which also
            // fires for images cached by uploads.
            mInfo.future = mController.simpleImgContent(imgId,
                    new WebCallback<ByteBufferList>() {

                        @Override
                        public void onProgress(AsyncHttpResponse source, long downloaded, long total) {
                        }

                        @Override
                        public void onConnect(AsyncHttpResponse source) {
                        }

                        @Override
                        public void onCompleted(Exception e,
                                AsyncHttpResponse source, int ret, ByteBufferList data) {
                        }
                    });
            infos.add(mInfo);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Cancels every tracked future but leaves the entries in place; init is what clears them.
     */
    public void destroy() {
        mLock.writeLock().lock();
        try {
            for (int i = 0; i < infos.size(); i++) {
                infos.get(i).future.cancel();
            }
            mController.unRegisterObserver(mObserver);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private static class MInfo<T> {
        String imgId;
        String onlyStr;
        T cookie;
        SimpleFuture<ByteBufferList> future;
    }

    private class MObserver implements ImageObserver {

        @Override
        public void notifyCachedImage(String imgId) {
            // Lists are filled under the lock while the callback runs after it is released, so
            // other threads' attach calls are not blocked while the callback works.
            ArrayList<T> cookies = new ArrayList<T>();
            ArrayList<String> onlyStrs = new ArrayList<String>();
            mLock.writeLock().lock();
            try {
                Collection<MInfo<T>> coll = infos.getByKey("imgid", imgId);
                if (coll != null) {
                    // Iterates over a copy, so removing from infos cannot disturb the loop.
                    ArrayList<MInfo<T>> minfos = new ArrayList<ImageHelp.MInfo<T>>(coll);
                    for (int i = 0; i < minfos.size(); i++) {
                        infos.remove(minfos.get(i));
                        cookies.add(minfos.get(i).cookie);
                        onlyStrs.add(minfos.get(i).onlyStr);
                    }
                }
            } finally {
                mLock.writeLock().unlock();
            }

            // Called for every notification, with empty lists when nothing here was waiting on
            // imgId.
            mCallback.onCallback(onlyStrs, cookies, imgId);
        }

    }
}
