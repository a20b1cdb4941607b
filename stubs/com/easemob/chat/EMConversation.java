/* Stand-in for the Easemob chat SDK's EMConversation: one user's messages with one partner in the
 * in-memory chat stand-in. All messages are kept (the SDK's database); a part of them, the newest,
 * is loaded (getAllMessages), and older ones are loaded page by page (loadMoreMsgFromDB). */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
    /** Every message, oldest first. */
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    /** The loaded messages, the newest part of stored, oldest first; handed out live. */
    private final CopyOnWriteArrayList<EMMessage> loaded = new CopyOnWriteArrayList<EMMessage>();

    EMConversation() {
    }

    /**
     * Adds a message at the end; a message already in the conversation (same id) is not added again.
     */
    public synchronized void addMessage(EMMessage message) {
        if (find(message.getMsgId()) == null) {
            stored.add(message);
            loaded.add(message);
        }
    }

    /**
     * @return the loaded messages, oldest first. The list is live: messages added or loaded later
     * appear in it.
     */
    public List<EMMessage> getAllMessages() {
        return loaded;
    }

    /**
     * @return the newest message, or null when there is none
     */
    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    /**
     * @return how many received messages are unread
     */
    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every message read.
     */
    public synchronized void resetUnreadMsgCount() {
        for (EMMessage message : stored) {
            message.setUnread(false);
        }
    }

    /**
     * Loads up to pageSize messages older than startMsgId, puts them at the front of the loaded
     * list and returns them, oldest first (empty when there are no older ones).
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = indexOf(startMsgId);
        if (end < 0) {
            end = stored.size();
        }
        List<EMMessage> older = new ArrayList<EMMessage>();
        for (EMMessage message : stored.subList(Math.max(0, end - pageSize), end)) {
            if (!loaded.contains(message)) {
                older.add(message);
            }
        }
        loaded.addAll(0, older);
        return older;
    }

    synchronized EMMessage find(String msgId) {
        int index = indexOf(msgId);
        return index < 0 ? null : stored.get(index);
    }

    /**
     * Keeps only the newest count messages loaded (as the SDK does when it loads conversations).
     */
    synchronized void loadRecent(int count) {
        List<EMMessage> recent = stored.subList(Math.max(0, stored.size() - count), stored.size());
        loaded.clear();
        loaded.addAll(recent);
    }

    synchronized void clear() {
        stored.clear();
        loaded.clear();
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
