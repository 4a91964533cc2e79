// Stand-in for the Easemob IM SDK's EMChatManager: login and conversations kept in the process.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    volatile String currentUser;
    private final Map<String, EMConversation> conversations =
            new HashMap<String, EMConversation>();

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

    /** The conversation with username, made empty the first time it is asked for. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * Keeps the message in its receiver's conversation. Without a login it fails as the SDK does.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        final boolean loggedIn = currentUser != null;
        if (loggedIn) {
            getConversation(message.getTo()).addMessage(message);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callback.onSuccess();
                } else {
                    callback.onError(-1001, "not logged in");
                }
            }
        });
    }

    public synchronized boolean clearConversation(String username) {
        return conversations.remove(username) != null;
    }
}
