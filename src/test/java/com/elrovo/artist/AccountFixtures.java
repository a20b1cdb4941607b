package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.PASSWORD;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.nextScreen;
import static com.elrovo.artist.Fixtures.openAlertDialog;
import static com.elrovo.artist.Fixtures.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.elrovo.activitys.LocationSelectActivity;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * What the start and account tests share: accounts the backend knows, the SMS code the SMS
 * stand-in logs, logging in on LoginActivity, and choosing in the pickers' dialogs.
 */
final class AccountFixtures {

    private AccountFixtures() {
    }

    /** A phone account with a finished profile, as user/signup and user/update leave it. */
    static JsonObject phoneUser(String phone, String name) {
        return Fixtures.newUser(phone, name, "role", "高三", "address", "北京市 北京市");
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

    /** Opens the picker row's single-choice dialog and chooses the row at position. */
    static void choose(Activity screen, int rowId, int position) {
        TextView row = (TextView) screen.findViewById(rowId);
        // LocationSelectActivity hints "正在获取...列表..." until the row's list has come.
        AppTestBase.waitUntil(() -> !String.valueOf(row.getHint()).startsWith("正在获取"));
        click(screen, rowId);
        shadowOf(openAlertDialog()).clickOnItem(position);
        AppTestBase.settle();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
