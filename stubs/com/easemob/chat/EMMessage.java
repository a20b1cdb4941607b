/* Stand-in for the Easemob chat SDK's EMMessage: one chat message of the in-memory chat stand-in,
 * with id, sender, receiver, time, direction, unread flag, one body and string attributes. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT, VOICE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    /** Ids are numbers counting up from the start time, so they are unique in the JVM. */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    /**
     * SEND on the sender's copy, RECEIVE on the receiver's copy.
     */
    public Direct direct;

    private final Type type;
    private final String msgId;
    private final long msgTime;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private boolean unread;
    private MessageBody body;
    private final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Type type, String msgId, long msgTime, Direct direct) {
        this.type = type;
        this.msgId = msgId;
        this.msgTime = msgTime;
        this.direct = direct;
    }

    /**
     * A new outgoing message of the given type, from the current user, stamped with a new id and
     * the current time.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, String.valueOf(NEXT_ID.incrementAndGet()),
                System.currentTimeMillis(), Direct.SEND);
        message.from = EMChatManager.getInstance().currentUser();
        return message;
    }

    /**
     * The receiver's copy: same id, parties, time, body and attributes, received and unread.
     */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, msgId, msgTime, Direct.RECEIVE);
        copy.chatType = chatType;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.unread = true;
        synchronized (attributes) {
            copy.attributes.putAll(attributes);
        }
        return copy;
    }

    /**
     * Sets the body; a message carries one.
     */
    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Sets the receiver.
     */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * @return when the message was created, in milliseconds
     */
    public long getMsgTime() {
        return msgTime;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    boolean isUnread() {
        return unread;
    }

    public void setAttribute(String name, String value) {
        synchronized (attributes) {
            attributes.put(name, value);
        }
    }

    /**
     * @throws EaseMobException when the message has no such attribute
     */
    public String getStringAttribute(String name) throws EaseMobException {
        synchronized (attributes) {
            if (!attributes.containsKey(name)) {
                throw new EaseMobException("attribute " + name + " not found");
            }
            return attributes.get(name);
        }
    }

    /**
     * @return the attribute, or defaultValue when the message has none of that name
     */
    public String getStringAttribute(String name, String defaultValue) {
        synchronized (attributes) {
            String value = attributes.get(name);
            return value != null ? value : defaultValue;
        }
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", " + direct + ", " + type
                + ", time:" + msgTime + ", body:" + body + "}";
    }
}
