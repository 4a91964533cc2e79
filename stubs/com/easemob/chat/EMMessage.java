// Stand-in for the Easemob IM SDK's EMMessage: a message with its body, sender, receiver and time.
package com.easemob.chat;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct;

    private final Type type;
    private MessageBody body;
    private String from;
    private String to;
    private long msgTime;

    EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.SEND;
        message.from = EMChatManager.getInstance().currentUser;
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    /** The copy its receiver gets. */
    EMMessage received() {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.RECEIVE;
        message.body = body;
        message.from = from;
        message.to = to;
        message.msgTime = msgTime;
        return message;
    }

    public Type getType() {
        return type;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String username) {
        this.to = username;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
