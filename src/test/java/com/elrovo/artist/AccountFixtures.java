package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import backend.AccountApi;
import backend.BackendServer;
import backend.Store;

import com.elrovo.activitys.LocationSelectActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the start and account tests share: accounts the backend knows, the SMS code the SMS
 * stand-in logs, typing, and choosing in the pickers' dialogs.
 */
final class AccountFixtures {

    static final String PASSWORD = "art2015";

    private AccountFixtures() {
    }

    /** A phone account with a finished profile, as user/signup and user/update leave it. */
    static JsonObject phoneUser(String phone, String name) {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject user = AccountApi.createUser(store, phone, CommonUtils.StringUtil.MD5Encode(PASSWORD), "3");
            user.addProperty("mobile", phone);
            user.addProperty("name", name);
            user.addProperty("role", "高三");
            user.addProperty("address", "北京市 北京市");
            user.addProperty("is_new", "0");
            return user.deepCopy();
        }
    }

    /** Gives a stored user the invite code that invite/code/gen would have handed out. */
    static void giveInviteCode(JsonObject user, String code) {
        Store store = BackendServer.store();
        synchronized (store) {
            store.user(user.get("id").getAsString()).addProperty("invcode", code);
        }
    }

    /** The stored user with this account name (phone, email or openId), as it is now. */
    static JsonObject storedUser(String account) {
        for (JsonObject user : BackendServer.store().users()) {
            if (account.equals(user.get("user").getAsString())) {
                return user;
            }
        }
        throw new AssertionError("the backend has no user " + account);
    }

    static String text(JsonObject row, String field) {
        return Store.text(row, field);
    }

    /** Logs in as a user does on LoginActivity (account and password), which saves the session. */
    static void logIn(String account) {
        LoginActivity login = AppTestBase.start(LoginActivity.class, new Intent().putExtra(LoginActivity.IS_SHOW_MAIN, true));
        type(login, R.id.email_et, account);
        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.regedit_btn);
        nextScreen(login);
        if (!YKApplication.getInstance().isLogin()) {
            throw new AssertionError("could not log in as " + account);
        }
    }

    /** Fills in the city on the last profile step through LocationSelectActivity (the first province and city). */
    static void pickFirstCity(Activity address) {
        click(address, R.id.city_select_tv);
        Intent pick = shadowOf(address).getNextStartedActivity();
        LocationSelectActivity location = AppTestBase.start(LocationSelectActivity.class, pick);
        choose(location, R.id.province_select_tv, 0);
        choose(location, R.id.city_tv, 0);
        click(location, R.id.finish_tv);
        shadowOf(address).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
    }

    /**
     * The SMS stand-in keeps its handlers in a static list, and Robolectric destroys no screen at
     * the end of a test, so the sign-up and bind screens of earlier tests would still hear each
     * code checked: forgets them.
     */
    static void forgetEarlierSmsScreens() throws ReflectiveOperationException {
        Field handlers = SMSSDK.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        List<?> list = (List<?>) handlers.get(null);
        synchronized (list) {
            list.clear();
        }
    }

    /** The last verification code the SMS stand-in logged for the number. */
    static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String msg = logs.get(i).msg;
            if (msg.contains(phone)) {
                return msg.substring(msg.lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no verification code was sent to " + phone);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        if (!screen.findViewById(id).performClick()) {
            throw new AssertionError("nothing listens to " + screen.getResources().getResourceEntryName(id));
        }
    }

    /** Opens the picker row's single-choice dialog and chooses the row at position. */
    static void choose(Activity screen, int rowId, int position) {
        TextView row = (TextView) screen.findViewById(rowId);
        // LocationSelectActivity hints "正在获取...列表..." until the row's list has come.
        await(() -> !String.valueOf(row.getHint()).startsWith("正在获取"));
        click(screen, rowId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no choice dialog is open");
        }
        shadowOf(dialog).clickOnItem(position);
        AppTestBase.settle();
    }

    /**
     * Runs the main looper until the condition holds. Like AppTestBase.waitUntil, but allows a
     * minute: the first request of a test JVM can take longer than ten seconds on a busy machine.
     */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits until a screen has been asked for (a request may take longer than settle() waits),
     * and leaves it for startNext.
     */
    static Intent awaitNext(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        AppTestBase.settle();
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Waits for the next screen asked for and takes it: its class name. */
    static String nextScreen(Activity from) {
        awaitNext(from);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits until the app has shown this toast. */
    static void awaitToast(String text) {
        await(() -> text.equals(AppTestBase.latestToast()));
        AppTestBase.settle();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
