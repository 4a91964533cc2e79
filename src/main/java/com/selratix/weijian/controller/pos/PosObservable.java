package com.selratix.weijian.controller.pos;

import android.database.Observable;

/**
 * Tells every registered PosDataObserver that positions changed.
 */
public class PosObservable extends Observable<PosDataObserver> {

    /**
     * Observers are called from the last registered back to the first, so one may unregister
     * itself while being notified.
     */
    public void notifyPosAllChanged() {
        // Observers run synchronously under the list lock. None registered mid-loop is called this
        // round.
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyPosAllChanged();
            }
        }
    }

    /**
     * friendId is passed through unchecked, null included.
     */
    public void notifyPosChanged(String friendId) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyPosChanged(friendId);
            }
        }
    }
}
