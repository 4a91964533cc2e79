// Stand-in for the Easemob IM SDK's EMConversation: the messages with one user, kept in the process.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public synchronized void addMessage(EMMessage message) {
        if (!messages.contains(message)) {
            messages.add(message);
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }
}
