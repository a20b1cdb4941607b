package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import backend.AccountApi;
import backend.BackendServer;
import backend.Store;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the message, chat and settings tests share: users the backend knows, logging one in as the
 * app does after user/login, the chat stand-in's other side, and reaching list rows and dialogs.
 */
final class MessageFixtures {

    private MessageFixtures() {
    }

    /** A phone account the backend stores, with a nickname; returns a copy of the stored user. */
    static JsonObject newUser(String phone, String name) {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject user = AccountApi.createUser(store, phone, "e10adc3949ba59abbe56e057f20f883e", "3");
            user.addProperty("name", name);
            user.addProperty("mobile", phone);
            user.addProperty("is_new", "0");
            return user.deepCopy();
        }
    }

    /**
     * Logs the user in the way LoginActivity does with the user/login reply: the user saved with
     * auto-login on and the login flag set. The chat client is not logged in yet: the chat screens
     * log in themselves with the saved id and password.
     */
    static void logIn(JsonObject user) {
        UserInfo info = new Gson().fromJson("{\"code\":\"0\",\"data\":" + user + "}", UserInfo.class);
        info.isAutoLogin = true;
        YKApplication.getInstance().saveUserInfo(info);
        YKApplication.getInstance().setLogin(true);
        YKApplication.getInstance().setEMLogin(false);
    }

    /** The user as the profile pages hand it to PrivateChatActivity ("SimpleUser"). */
    static SimpleUser simpleUser(JsonObject user) {
        return new Gson().fromJson(user, SimpleUser.class);
    }

    /**
     * Forgets what the chat stand-in (kept for the whole JVM) holds for these users from earlier
     * tests: their conversations and blacklists.
     */
    static void resetChat(JsonObject... users) throws EaseMobException {
        for (JsonObject user : users) {
            EMChatManager.getInstance().login(id(user), "reset", null);
            EMChatManager.getInstance().deleteAllConversation();
            for (String blocked : EMContactManager.getInstance().getBlackListUsernames()) {
                EMContactManager.getInstance().deleteUserFromBlackList(blocked);
            }
        }
        EMChatManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other side's phone sends a text message, with the attributes the app's chat screen sets. */
    static void sendText(JsonObject from, JsonObject to, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setFrom(id(from));
        message.setReceipt(id(to));
        message.setAttribute("avatar", from.get("avatar").getAsString());
        message.setAttribute("nick", from.get("name").getAsString());
        message.setAttribute("to_avatar", to.get("avatar").getAsString());
        message.setAttribute("to_nick", to.get("name").getAsString());
        EMChatManager.getInstance().sendMessage(message, null);
    }

    static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    /**
     * The view the list shows for a row, made by the list's own adapter (with the row's click
     * listeners), whether or not the list has been laid out on the test's screen yet.
     */
    static View row(ListView list, int position) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getView(position, null, list);
    }

    /** How many rows the list's data has. */
    static int rowCount(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The dialog shown last (a long-press menu, the share panel). */
    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog shown");
        }
        return dialog;
    }

    /** A finger pressed on the view, held for the given time on the main looper's clock, and lifted. */
    static void holdDown(View view, Duration held) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(held);
        view.dispatchTouchEvent(MotionEvent.obtain(0, held.toMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
