package com.selratix.weijian.controller.msg;

import android.database.Observable;

import java.util.List;

/**
 * Tells every registered MsgObserver about polled, reloaded or deleted messages.
 */
public class MsgObservable<T> extends Observable<MsgObserver<T>> {

    /**
     * Observers are called from the last registered back to the first, so one may unregister
     * itself while being notified.
     */
    public void notifyLoopMsg(List<T> list) {
        // Every observer receives the same list object; one that edits it changes what the others
        // see.
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyLoopMsg(list);
            }
        }
    }

    /**
     * Same reverse order and lock as notifyLoopMsg.
     */
    public void notifyLoadMsg() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyLoadMsg();
            }
        }
    }

    public void notifyDeleteMsg() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyDeleteMsg();
            }
        }
    }
}
