/*
 * Listener registered through FriendController to hear when friend data refreshes.
 */
package com.selratix.weijian.controller.friend;

public interface FriendDataObserver
{
    void notifyFriendRefresh();
}
