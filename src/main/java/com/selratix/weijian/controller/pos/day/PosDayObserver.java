/*
 * Callback base for downloaded days. Its single hook does nothing by default, so subclasses
 * override only what they need.
 */
package com.selratix.weijian.controller.pos.day;

import com.selratix.weijian.dbmodel.PosDayData;

import java.util.List;

public abstract class PosDayObserver {

    public void notifyLoadDay(String userId, String friendId, String day,
            List<PosDayData> list) {
    }
}
