/*
 * Reports whether the EaseMob chat client currently has a logged-in session.
 */
package com.selratix.weijian.controller.im;

import com.easemob.chat.EMChat;

public class HXManager {
    public static boolean isLogined() {
        return EMChat.getInstance().isLoggedIn();
    }
}
