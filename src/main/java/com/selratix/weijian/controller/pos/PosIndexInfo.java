/*
 * Indexes Pos entries by friend id under the field name "friendId" for PosController's friend
 * lookups.
 */
package com.selratix.weijian.controller.pos;

import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.dbmodel.Pos;

class PosIndexInfo extends IndexList.IndexInfo<Pos> {
    public PosIndexInfo() {
        super("friendId");
    }

    @Override
    public String getFieldKey(Pos object) {
        return object.getFriendId();
    }
}
