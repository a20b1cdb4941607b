/*
 * Drives WelcomeLoginActivity, LoginActivity, the role, bind-phone and address steps, and
 * SettingsActivity as a user would. Each test then checks the toast, the next started activity,
 * YKApplication's login state and saved UserInfo. It also reads the backend Store, under its lock,
 * to see what the server recorded. Tests that start WelcomeLoginActivity and expect it to log in
 * first record the current VERSION_CODE as launched. They then idle the main looper for one second
 * so that the screen's delayed work runs before anything is checked. pushBinding shows whether the
 * device's push id is bound to a user.
 */
package com.elrovo.artist;

import static com.elrovo.artist.AccountFixtures.logIn;
import static com.elrovo.artist.AccountFixtures.phoneUser;
import static com.elrovo.artist.AccountFixtures.shown;
import static com.elrovo.artist.AccountFixtures.smsCode;
import static com.elrovo.artist.AccountFixtures.storedUser;
import static com.elrovo.artist.Fixtures.PASSWORD;
import static com.elrovo.artist.Fixtures.awaitNext;
import static com.elrovo.artist.Fixtures.awaitToast;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.nextScreen;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static com.elrovo.artist.PeopleFixtures.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.AccountApi;
import backend.BackendServer;
import backend.Store;

import com.elrovo.activitys.BindPhoneActivity;
import com.elrovo.activitys.EditUserInfoAddressActivity;
import com.elrovo.activitys.EditUserInfoHeadActivity;
import com.elrovo.activitys.RegeditAccountRoleActivity;
import com.elrovo.activitys.SettingsActivity;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

/** Logging in: phone or email and password, the saved session, QQ and Weibo. */
public class AccountLoginTest extends AppTestBase {

    private static final String PHONE = "13700000002";

    /** A wrong password shows the server's message; the right one opens the main screen. */
    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        JsonObject user = phoneUser(PHONE, "小李");
        WelcomeLoginActivity welcome = start(WelcomeLoginActivity.class);
        click(welcome, R.id.login_from_email_tv);
        LoginActivity login = (LoginActivity) startNext(welcome);

        type(login, R.id.email_et, PHONE);
        type(login, R.id.pwd_et, "wrong-one");
        click(login, R.id.regedit_btn);
        // A wrong password must leave everything as it was: only the server's message, no next
        // screen and no session.
        awaitToast("密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(YKApplication.getInstance().isLogin());

        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.regedit_btn);
        // With the right password, the next screen is MainActivity and the login toast is shown.
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        assertEquals("登录成功", latestToast());
        assertTrue(YKApplication.getInstance().isLogin());
        UserInfo saved = YKApplication.getInstance().getUserInfo();
        assertEquals(text(user, "id"), saved.data.id);
        assertEquals(PHONE, saved.data.user);
        // The push id is bound after login has already returned, so the test waits until the
        // stored uid is this user's id.
        waitUntil(() -> text(user, "id").equals(pushBinding()));
    }

    /** An account that never finished its profile (here an email one) is sent to the profile steps. */
    @Test
    public void unfinishedAccountGoesToTheProfileSteps() {
        Store store = BackendServer.store();
        synchronized (store) {
            // The account goes straight into the store without the profile fields that phoneUser
            // fills in, which is what makes it unfinished.
            AccountApi.createUser(store, "fan@example.com", CommonUtils.StringUtil.MD5Encode(PASSWORD), "0");
        }
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra(LoginActivity.IS_SHOW_MAIN, true));
        type(login, R.id.email_et, "fan@example.com");
        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.regedit_btn);

        // The profile step gets the logged-in UserInfo as the "UserInfo" extra, carrying the email
        // account name.
        Intent next = awaitNext(login);
        assertEquals(RegeditAccountRoleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fan@example.com", ((UserInfo) next.getSerializableExtra("UserInfo")).data.user);
    }

    /** The next start logs in with the saved session; logging out in the settings ends it. */
    @Test
    public void autoLoginThenLogOut() throws Exception {
        JsonObject user = phoneUser(PHONE, "小李");
        logIn(PHONE);
        // Recording the current version as launched comes before WelcomeLoginActivity starts, as
        // in the other tests that expect it to log in on its own.
        YKApplication.getInstance().setLaunchedVersion(YKApplication.getInstance().VERSION_CODE);

        WelcomeLoginActivity welcome = start(WelcomeLoginActivity.class);
        assertEquals("用户信息已存在，自动登录中...", ((TextView) welcome.findViewById(R.id.login_tip_tv)).getText().toString());
        // The tip is already shown before this; the login and the move to MainActivity only happen
        // after the looper has advanced one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), nextScreen(welcome));
        assertEquals("自动登录成功", latestToast());

        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.exit_login);
        // Logging out first opens YKDialogActivity; passing RESULT_OK back to SettingsActivity
        // stands for confirming it.
        Intent confirm = shadowOf(settings).getNextStartedActivity();
        assertEquals(YKDialogActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(settings).receiveResult(confirm, Activity.RESULT_OK, null);
        assertEquals("已退出登录", latestToast());
        assertFalse(YKApplication.getInstance().isLogin());
        // Logging out unbinds the push id, which leaves an empty uid in the stored row rather than
        // deleting it.
        waitUntil(() -> "".equals(pushBinding()));

        WelcomeLoginActivity again = start(WelcomeLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // After logout the welcome screen opens nothing and hides the tip, yet the saved UserInfo
        // keeps the account name, and the account remains in the store.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(shown(again.findViewById(R.id.login_tip_tv)));
        assertEquals(PHONE, YKApplication.getInstance().getUserInfo().data.user);
        assertEquals(text(user, "id"), text(storedUser(PHONE), "id"));
    }

    /** A saved session the server no longer accepts (password changed) is refused, and stays logged out. */
    @Test
    public void staleSessionIsRefused() {
        JsonObject user = phoneUser(PHONE, "小李");
        logIn(PHONE);
        Store store = BackendServer.store();
        synchronized (store) {
            // Replacing the stored password hash makes the saved session one the server refuses.
            store.user(text(user, "id")).addProperty("pwd", CommonUtils.StringUtil.MD5Encode("changed"));
        }
        YKApplication.getInstance().setLaunchedVersion(YKApplication.getInstance().VERSION_CODE);

        WelcomeLoginActivity welcome = start(WelcomeLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refused session shows "登录失败!" and leaves the app logged out on the welcome screen.
        awaitToast("登录失败!");
        assertFalse(YKApplication.getInstance().isLogin());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /**
     * A first QQ login creates the account, named as on QQ; the new user chooses a role and says
     * where they are, and the next start logs in to the main screen.
     */
    @Test
    public void newQqUserChoosesRoleAndFillsInTheProfile() throws Exception {
        YKApplication.getInstance().setLaunchedVersion(YKApplication.getInstance().VERSION_CODE);
        WelcomeLoginActivity welcome = start(WelcomeLoginActivity.class);
        click(welcome, R.id.login_from_qq);
        // The tip changes at the click, before the looper is idled.
        assertEquals("登录中...", ((TextView) welcome.findViewById(R.id.login_tip_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitNext(welcome);
        assertEquals("登录成功", latestToast());
        // The QQ login creates the account under the name "qzone-user", which is also the name the
        // self tab shows; auth_type is expected to be "1" here and "2" for Weibo below.
        JsonObject stored = storedUser("qzone-user");
        assertEquals("1", text(stored, "auth_type"));

        Activity role = startNext(welcome);
        // s_gy_item is the choice that the store later holds as role "高一".
        click(role, R.id.s_gy_item);
        click(role, R.id.next_tv);
        EditUserInfoAddressActivity address = (EditUserInfoAddressActivity) startNext(role);
        // pickFirstCity takes the first province and city, which the store is expected to hold as
        // "北京市 北京市".
        AccountFixtures.pickFirstCity(address);
        click(address, R.id.commit_btn);
        awaitNext(address);
        // Committing the address step leads to MainActivity, which is then logged in as the new
        // account.
        MainActivity main = (MainActivity) startNext(address);

        stored = storedUser("qzone-user");
        assertEquals("高一", text(stored, "role"));
        assertEquals("北京市 北京市", text(stored, "address"));
        assertEquals(text(stored, "id"), YKApplication.getInstance().getUserInfo().data.id);
        tab(main, R.id.self_view);
        assertEquals("qzone-user", text(main.getSupportFragmentManager().findFragmentByTag("SelfFragment").getView(),
                R.id.user_name_tv));

        // Once the profile is done, the next start goes straight to MainActivity.
        WelcomeLoginActivity again = start(WelcomeLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), nextScreen(again));
    }

    /** A new Weibo user who is a teacher binds a phone first, then goes on to the basic info. */
    @Test
    public void newWeiboTeacherBindsAPhoneFirst() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra(LoginActivity.IS_SHOW_MAIN, true));
        click(login, R.id.sina_login_icon);
        awaitNext(login);
        assertEquals("2", text(storedUser("sinaweibo-user"), "auth_type"));

        Activity role = startNext(login);
        // Choosing teacher and then t_hs_item leads to BindPhoneActivity first, before the basic
        // info.
        click(role, R.id.teacher_item);
        click(role, R.id.t_hs_item);
        click(role, R.id.next_tv);
        BindPhoneActivity bind = (BindPhoneActivity) startNext(role);
        type(bind, R.id.phone_et, "13600000003");
        click(bind, R.id.get_check_code_btn);
        settle();
        type(bind, R.id.chekc_code_et, smsCode("13600000003"));
        click(bind, R.id.bind_phone_btn);
        // After the bind, the next screen is EditUserInfoHeadActivity; it gets the role "画室老师" in
        // UserInfo and a "StudengType" extra that is expected to be 13.
        Intent next = awaitNext(bind);

        assertEquals("13600000003", text(storedUser("sinaweibo-user"), "mobile"));
        assertEquals(EditUserInfoHeadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("画室老师", ((UserInfo) next.getSerializableExtra("UserInfo")).data.role);
        assertEquals(13, next.getIntExtra("StudengType", 0));
    }

    /** The uid the backend has for this device's push id ("" once unbound, null before any). */
    private static String pushBinding() {
        Store store = BackendServer.store();
        synchronized (store) {
            // An empty pushes table gives null, meaning nothing was ever bound. Otherwise the
            // result is the uid of the first row, read under the store's lock.
            return store.table("pushes").isEmpty() ? null : Store.text(store.table("pushes").get(0), "uid");
        }
    }
}
