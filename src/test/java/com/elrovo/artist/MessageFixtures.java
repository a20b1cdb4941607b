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

import de.greenrobot.event.EventBus;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * What the message, chat and settings tests share: users the backend knows, logging one in as the
 * app does after user/login, the chat stand-in's other side, and reaching list rows and dialogs.
 */
final class MessageFixtures {

    private MessageFixtures() {
    }

    /**
     * Activities of earlier tests are never destroyed, so they would stay registered on EventBus's
     * default bus (kept for the whole JVM) and run every ShowUIEvent and ShowLoadingEvent posted
     * here as well: each test starts with a new default bus.
     */
    static void freshEventBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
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
     * The view the list shows for a row, as laid out in the list (so a long press reaches the list
     * as on a phone): the list is scrolled to it and laid out at once, without waiting for a frame.
     */
    static View row(ListView list, int position) {
        int index = position + list.getHeaderViewsCount();
        list.setSelection(index);
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        int height = list.getHeight() > 0 ? list.getHeight() : 1800;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        View child = list.getChildAt(index - list.getFirstVisiblePosition());
        if (child == null) {
            throw new AssertionError("row " + position + " is not in the list (" + rowCount(list) + " rows)");
        }
        return child;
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

    /**
     * A finger pressed on the view, held, and lifted. The talk button starts recording after half a
     * second of the main looper's clock; the recorder stand-in measures the length on the wall
     * clock, so the rest of the hold passes on both.
     */
    static void holdDown(View view, Duration held) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Duration rest = held.minusMillis(500);
        Thread.sleep(rest.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(rest);
        view.dispatchTouchEvent(MotionEvent.obtain(0, held.toMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
