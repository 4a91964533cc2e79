/*
 * Index definition that keys PosDay objects by friend id followed by day, under the field name
 * "fd".
 */
package com.selratix.weijian.controller.pos.day;

import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.dbmodel.PosDay;

public class PosDayFIdDayIndexInfo extends IndexList.IndexInfo<PosDay> {

    public PosDayFIdDayIndexInfo() {
        super("fd");
    }

    @Override
    public String getFieldKey(PosDay object) {
        return new StringBuilder(object.getFriendId()).append(object.getDay()).toString();
    }

    /**
     * Must build the same string as getFieldKey; for example, friend "f1" and day "d2" give
     * "f1d2".
     */
    public String builderKey(String friendId, String day) {
        return new StringBuilder(friendId).append(day).toString();
    }
}
