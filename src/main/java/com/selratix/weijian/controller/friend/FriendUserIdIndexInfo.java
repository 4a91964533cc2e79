/*
 * Defines the cache index named friendId, keying each Friend by getFriendId so FriendController
 * can look friends up by id.
 */
package com.selratix.weijian.controller.friend;

import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.dbmodel.Friend;

class FriendUserIdIndexInfo extends IndexList.IndexInfo<Friend>
{
    public FriendUserIdIndexInfo()
    {
        super("friendId");
    }

    @Override
    public String getFieldKey(Friend entity)
    {
        return entity.getFriendId();
    }
}
