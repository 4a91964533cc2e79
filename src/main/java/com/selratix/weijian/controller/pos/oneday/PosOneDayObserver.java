/*
 * Observer whose notifyLoadDay hook does nothing unless overridden.
 */
package com.selratix.weijian.controller.pos.oneday;

import com.selratix.weijian.dbmodel.PosOneDayData;

import java.util.List;

public class PosOneDayObserver {

	public void notifyLoadDay(String uid, String friendId, String day, List<PosOneDayData> finfo) {

	}
}
