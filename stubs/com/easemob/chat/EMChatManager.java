/* Stand-in for the Easemob chat SDK's EMChatManager. No chat server can be had, so this is a small
 * working replacement: every user's conversations live in an in-memory store shared by the JVM.
 * sendMessage files the message under the sender's and the receiver's conversations and, when the
 * receiver is the user logged in here, sends the app the new-message broadcast. */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private static final String NEW_MESSAGE_ACTION = "easemob.newmsg.artapp";
    private static final String PREFS = "easemob_stand_in";
    private static final String PREF_USER = "current_user";
    /** How many of a conversation's newest messages loading the conversations keeps loaded. */
    private static final int LOADED_MESSAGES = 20;
    private static final int ERROR_INVALID_USER = -1005;
    private static final int ERROR_NO_RECEIVER = -2001;

    /** owner -> (partner -> conversation) */
    private final Map<String, Hashtable<String, EMConversation>> store =
            new HashMap<String, Hashtable<String, EMConversation>>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final EMChatOptions chatOptions = new EMChatOptions();
    private volatile String currentUser;
    private volatile String currentUserNick;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs the user in (any non-empty user and password are accepted) and tells the connection
     * listeners. The callback runs on the main thread.
     */
    public void login(final String username, String password, final EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            postError(callback, ERROR_INVALID_USER, "invalid user name or password");
            return;
        }
        currentUser = username;
        saveUser(username);
        final List<EMConnectionListener> listeners;
        synchronized (connectionListeners) {
            listeners = new ArrayList<EMConnectionListener>(connectionListeners);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : listeners) {
                    listener.onConnected();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout() {
        currentUser = null;
        currentUserNick = null;
        saveUser(null);
    }

    /**
     * Keeps the nick name shown for the current user.
     */
    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        synchronized (connectionListeners) {
            if (listener != null && !connectionListeners.contains(listener)) {
                connectionListeners.add(listener);
            }
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * @return the action of the ordered broadcast sent when a message arrives for the current
     * user; its extras are "msgid" and "from"
     */
    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    /**
     * Loads the current user's conversations: each keeps its newest messages loaded, older ones
     * come with EMConversation.loadMoreMsgFromDB.
     */
    public void loadAllConversations() {
        for (EMConversation conversation : conversationsOf(currentUser()).values()) {
            conversation.loadRecent(LOADED_MESSAGES);
        }
    }

    /**
     * As loadAllConversations(), then tells the callback on the main thread.
     */
    public void loadAllConversations(final EMCallBack callback) {
        loadAllConversations();
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * @return the current user's conversation with username, made empty when there is none yet
     */
    public EMConversation getConversation(String username) {
        return conversationWith(currentUser(), username);
    }

    /**
     * @return a copy of the current user's conversations by partner
     */
    public Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(conversationsOf(currentUser()));
    }

    /**
     * @return the current user's copy of the message, or null
     */
    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversationsOf(currentUser()).values()) {
            EMMessage message = conversation.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * Deletes the messages of the current user's conversation with username; the conversation stays.
     */
    public boolean clearConversation(String username) {
        EMConversation conversation = conversationsOf(currentUser()).get(username);
        if (conversation != null) {
            conversation.clear();
        }
        return true;
    }

    /**
     * Deletes the current user's conversation with username and its messages.
     */
    public boolean deleteConversation(String username) {
        EMConversation conversation = conversationsOf(currentUser()).remove(username);
        if (conversation != null) {
            conversation.clear();
        }
        return true;
    }

    /**
     * Deletes all of the current user's conversations.
     */
    public boolean deleteAllConversation() {
        Hashtable<String, EMConversation> conversations = conversationsOf(currentUser());
        for (EMConversation conversation : conversations.values()) {
            conversation.clear();
        }
        conversations.clear();
        return true;
    }

    /**
     * Sends a message: it is filed, as sent, in the sender's conversation with the receiver and,
     * unless a blacklist holds it back, as a received unread copy in the receiver's conversation
     * with the sender. When the receiver is the user logged in here, the ordered new-message
     * broadcast goes to the app. The callback runs on the main thread.
     */
    public void sendMessage(EMMessage message, final EMCallBack callback) {
        String from = message.getFrom() != null ? message.getFrom() : currentUser();
        String to = message.getTo();
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            postError(callback, ERROR_NO_RECEIVER, "message has no sender or receiver");
            return;
        }
        message.setFrom(from);
        message.direct = EMMessage.Direct.SEND;
        conversationWith(from, to).addMessage(message);
        if (!EMContactManager.getInstance().isBlocked(from, to)) {
            EMMessage received = message.copyForReceiver();
            conversationWith(to, from).addMessage(received);
            Context context = EMChat.getInstance().getAppContext();
            if (to.equals(currentUser) && context != null) {
                Intent intent = new Intent(NEW_MESSAGE_ACTION);
                intent.putExtra("msgid", received.getMsgId());
                intent.putExtra("from", from);
                context.sendOrderedBroadcast(intent, null);
            }
        }
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * @return the user logged in, or null
     */
    String currentUser() {
        return currentUser;
    }

    /**
     * Signs in again the user saved by the last login (none after a logout).
     */
    void restoreLastUser(Context context) {
        currentUser = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_USER, null);
    }

    private EMConversation conversationWith(String owner, String partner) {
        Hashtable<String, EMConversation> conversations = conversationsOf(owner);
        synchronized (conversations) {
            EMConversation conversation = conversations.get(partner);
            if (conversation == null) {
                conversation = new EMConversation();
                conversations.put(partner, conversation);
            }
            return conversation;
        }
    }

    /**
     * @param owner a user, or null for the conversations kept while nobody is logged in
     */
    private Hashtable<String, EMConversation> conversationsOf(String owner) {
        String key = owner == null ? "" : owner;
        synchronized (store) {
            Hashtable<String, EMConversation> conversations = store.get(key);
            if (conversations == null) {
                conversations = new Hashtable<String, EMConversation>();
                store.put(key, conversations);
            }
            return conversations;
        }
    }

    private void saveUser(String username) {
        Context context = EMChat.getInstance().getAppContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if (username == null) {
                editor.remove(PREF_USER);
            } else {
                editor.putString(PREF_USER, username);
            }
            editor.apply();
        }
    }

    private static void postError(final EMCallBack callback, final int code, final String error) {
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, error);
                }
            });
        }
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
