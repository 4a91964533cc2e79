// Stand-in for the Easemob IM SDK's EMChatManager: login and conversations kept in the process.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    volatile String currentUser;
    private final Map<String, List<EMMessage>> conversations =
            new HashMap<String, List<EMMessage>>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(final String username, String password, final EMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentUser = username;
                callback.onSuccess();
            }
        });
    }

    /** Conversations live in memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized boolean clearConversation(String username) {
        return conversations.remove(username) != null;
    }
}
