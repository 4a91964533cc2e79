package com.selratix.weijian.controller.friend;

import android.database.Observable;

/**
 * Tells every registered FriendDataObserver that the friend cache changed.
 */
public class FriendObservable extends Observable<FriendDataObserver>
{

    /**
     * Observers are called from the last registered back to the first, so one may unregister
     * itself while being notified.
     */
    public void notifyFriendRefresh()
    {
        // Each observer runs synchronously under the list lock. One added during the loop is
        // called only from the next notification on.
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyFriendRefresh();
            }
        }
    }
}
