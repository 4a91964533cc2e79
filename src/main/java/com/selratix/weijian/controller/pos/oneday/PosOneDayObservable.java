package com.selratix.weijian.controller.pos.oneday;

import android.database.Observable;

/**
 * Keeps the PosOneDayObservers registered with PosOneDayController.
 */
public class PosOneDayObservable extends Observable<PosOneDayObserver> {
}
