package com.selratix.weijian.controller.pos.day;

import android.database.Observable;

import com.selratix.weijian.dbmodel.PosDayData;

import java.util.List;

/**
 * Tells every registered PosDayObserver that a day's positions were loaded.
 */
public class PosDayObservable extends Observable<PosDayObserver> {

    /**
     * Observers are called from the last registered back to the first, so one may unregister
     * itself while being notified.
     */
    public void notifyLoadDay(String userId, String friendId, String day, List<PosDayData> list) {
        // All observers share the one list object. Every argument is passed through unchecked,
        // nulls included.
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyLoadDay(userId, friendId, day, list);
            }
        }
    }
}
