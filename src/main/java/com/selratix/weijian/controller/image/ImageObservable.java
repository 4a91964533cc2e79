package com.selratix.weijian.controller.image;

import android.database.Observable;

/**
 * Tells every registered ImageObserver that an image has been cached.
 */
public class ImageObservable extends Observable<ImageObserver> {

    /**
     * Observers are called from the last registered back to the first, so one may unregister
     * itself while being notified.
     */
    public void notifyCachedImage(String imgId) {
        // Observers run on the caller's thread with the list locked, so a slow observer delays
        // registration on other threads.
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyCachedImage(imgId);
            }
        }
    }
}
