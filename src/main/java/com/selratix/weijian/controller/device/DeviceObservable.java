package com.selratix.weijian.controller.device;

import android.database.Observable;

import java.util.List;

/**
 * Tells every registered DeviceDataObserver about device, family-number, binding and voice-file
 * changes reported through DeviceController.
 */
public class DeviceObservable extends Observable<DeviceObservable.DeviceDataObserver> {

    /**
     * What a screen watching devices is told.
     */
    public interface DeviceDataObserver {
        void notifyBindStatus(int status);

        void notifyAmrInfos(List amrInfos);

        void notifyFamilyAdd(int status);

        void notifyFamilyChange();

        void notifyDevice();
    }

    /**
     * Observers are called from the last registered back to the first, so one may unregister
     * itself while being notified.
     */
    public void notifyBindStatus(int status) {
        // This is the lock registerObserver and unregisterObserver take, so registering from
        // another thread waits until every observer has returned. Observers run on the calling
        // thread.
        synchronized (mObservers) {
            // An observer registered during the loop is not called this round. Removing one that
            // sits earlier in the list than the current one shifts the indexes and repeats an
            // observer.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyBindStatus(status);
            }
        }
    }

    public void notifyAmrInfos(List amrInfos) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // Every observer gets the same list object, so a change one makes is seen by the
                // rest.
                mObservers.get(i).notifyAmrInfos(amrInfos);
            }
        }
    }

    public void notifyFamilyAdd(int status) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyFamilyAdd(status);
            }
        }
    }

    public void notifyFamilyChange() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyFamilyChange();
            }
        }
    }

    public void notifyDevice() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyDevice();
            }
        }
    }
}
