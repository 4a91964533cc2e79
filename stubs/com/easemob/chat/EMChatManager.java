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
    /** Each user's conversations, keyed by the user and the peer. */
    private final Map<String, EMConversation> conversations =
            new HashMap<String, EMConversation>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * The password is ignored and login always succeeds in this stub, unlike the Easemob SDK,
     * which checks the credentials with its server and can call onError.
     */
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

    /** The signed-in user's conversation with username, made empty the first time it is asked for. */
    public EMConversation getConversation(String username) {
        return conversation(currentUser, username);
    }

    private synchronized EMConversation conversation(String user, String peer) {
        EMConversation conversation = conversations.get(user + "/" + peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(user + "/" + peer, conversation);
        }
        return conversation;
    }

    /**
     * Keeps the message in the sender's conversation with its receiver and, as received, in the
     * receiver's conversation with its sender. Without a login it fails as the SDK does.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        final boolean loggedIn = currentUser != null;
        if (loggedIn) {
            conversation(message.getFrom(), message.getTo()).addMessage(message);
            conversation(message.getTo(), message.getFrom()).addMessage(message.received());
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
        return conversations.remove(currentUser + "/" + username) != null;
    }
}
