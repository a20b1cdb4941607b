/*
 * Drives the registration screens under Robolectric against the in-process BackendServer and
 * checks both what the screens show and what the backend store keeps. The full flow runs from the
 * welcome screen through role, phone with SMS code and password, avatar and profile, and city and
 * studio, to the main screen. Each next screen is built by startNext from the intent the previous
 * one recorded. The other tests start one screen directly with the extras it reads ("Role",
 * "StudengType", "IsOrgani", "UserInfo") and feed picker results back with receiveResult. They
 * rely on AppTestBase resetting the backend before each test.
 */
package com.elrovo.artist;

import static com.elrovo.artist.AccountFixtures.choose;
import static com.elrovo.artist.AccountFixtures.giveInviteCode;
import static com.elrovo.artist.AccountFixtures.phoneUser;
import static com.elrovo.artist.AccountFixtures.shown;
import static com.elrovo.artist.AccountFixtures.smsCode;
import static com.elrovo.artist.AccountFixtures.storedUser;
import static com.elrovo.artist.Fixtures.awaitNext;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.nextScreen;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.elrovo.activitys.EditUserInfoAddressActivity;
import com.elrovo.activitys.EditUserInfoHeadActivity;
import com.elrovo.activitys.ImageEditActivity;
import com.elrovo.activitys.LocationSelectActivity;
import com.elrovo.activitys.RegeditAccountRoleActivity;
import com.elrovo.activitys.RegeditPhoneAccountActivity;
import com.elrovo.activitys.UnivSelectActivity;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Registration: role, phone with SMS code and password, basic info, where I am. */
public class AccountRegisterTest extends AppTestBase {

    /**
     * The number most tests register; smsCode and storedUser look up the issued code and the
     * stored record by it.
     */
    private static final String PHONE = "13912345678";

    /** From 立即注册 to the main screen, with the account, avatar, profile and place stored. */
    @Test
    public void registerByPhoneThroughTheProfileSteps() throws Exception {
        // An existing account owns invite code "YK2015", so typing that code on the profile step
        // later makes this account the new one's inviter, which the test checks against its stored
        // id.
        giveInviteCode(phoneUser("13800000001", "老同学"), "YK2015");
        WelcomeLoginActivity welcome = start(WelcomeLoginActivity.class);
        click(welcome, R.id.regedit_now_tv);

        // startNext builds whatever screen the welcome screen asked for, so the test does not fix
        // the role screen's class here.
        Activity role = startNext(welcome);
        // The student item chosen here is what later gives the stored role "高三".
        click(role, R.id.s_gs_item);
        click(role, R.id.next_tv);

        RegeditPhoneAccountActivity phone = (RegeditPhoneAccountActivity) startNext(role);
        type(phone, R.id.phone_et, PHONE);
        click(phone, R.id.get_check_code_btn);
        // The code request answers asynchronously; without settling, the success toast would not
        // be shown yet when it is read.
        settle();
        assertEquals("验证码已成功发送到您的手机,请及时查收", latestToast());
        // Types the code the backend issued for this number, so the check passes.
        type(phone, R.id.chekc_code_et, smsCode(PHONE));
        type(phone, R.id.pwd_et, "secret1");
        click(phone, R.id.regedit_btn);
        // awaitNext waits until registration has answered and the next screen is asked for; only
        // then is the stored account there to read.
        awaitNext(phone);
        // The backend keeps the MD5 of the typed password, not the password itself.
        assertEquals(CommonUtils.StringUtil.MD5Encode("secret1"), text(storedUser(PHONE), "pwd"));

        EditUserInfoHeadActivity head = (EditUserInfoHeadActivity) startNext(phone);
        // Gives the profile a real image file through the album and editor steps before the
        // nickname is typed.
        pickAvatar(head);
        type(head, R.id.nick_name_et, "小画家");
        // Choosing woman is what makes the stored gender "1" below.
        click(head, R.id.woman_tv);
        type(head, R.id.invite_code_et, "YK2015");
        click(head, R.id.next_step_tv);
        awaitNext(head);
        // The inviter may be written after the next screen is already requested, so the store is
        // polled until the field is filled instead of being read at once.
        waitUntil(() -> !text(storedUser(PHONE), "inviter").isEmpty());
        JsonObject stored = storedUser(PHONE);
        assertEquals("小画家", text(stored, "name"));
        assertEquals("1", text(stored, "gender"));
        assertEquals("高三", text(stored, "role"));
        // The avatar field names a file the backend store actually holds.
        assertNotNull(BackendServer.store().file(text(stored, "avatar")));
        assertEquals(text(storedUser("13800000001"), "id"), text(stored, "inviter"));

        EditUserInfoAddressActivity address = (EditUserInfoAddressActivity) startNext(head);
        // The first province and its first city give the label "北京市 北京市", province and city joined
        // by a space.
        AccountFixtures.pickFirstCity(address);
        assertEquals("北京市 北京市", ((TextView) address.findViewById(R.id.city_select_tv)).getText().toString());
        type(address, R.id.huashi_et, "清美画室");
        click(address, R.id.commit_btn);
        // Committing asks for the main screen; nextScreen gives the class name it asked for.
        assertEquals(MainActivity.class.getName(), nextScreen(address));

        stored = storedUser(PHONE);
        assertEquals("北京市 北京市", text(stored, "address"));
        assertEquals("清美画室", text(stored, "studio"));
        // After the last profile step the stored account is no longer marked new.
        assertEquals("0", text(stored, "is_new"));
        // The app side is logged in as the same account, matching id and nickname.
        assertTrue(YKApplication.getInstance().isLogin());
        UserInfo saved = YKApplication.getInstance().getUserInfo();
        assertEquals(text(stored, "id"), saved.data.id);
        assertEquals("小画家", saved.data.name);
    }

    /** The mistake: a wrong SMS code is refused and nothing is registered. */
    @Test
    public void wrongSmsCodeIsRefused() {
        // Starts the phone screen directly, with the extras the role screen would have passed.
        RegeditPhoneAccountActivity phone = start(RegeditPhoneAccountActivity.class, new Intent()
                .putExtra("Role", "高三").putExtra("StudengType", 10).putExtra("IsOrgani", false));
        type(phone, R.id.phone_et, PHONE);
        click(phone, R.id.get_check_code_btn);
        settle();
        String code = smsCode(PHONE);
        // Types whichever of "0000" and "1111" differs from the issued code, so the code is wrong
        // even if "0000" was issued.
        type(phone, R.id.chekc_code_et, code.equals("0000") ? "1111" : "0000");
        type(phone, R.id.pwd_et, "secret1");
        click(phone, R.id.regedit_btn);
        // Lets the check answer before the toast and the store are read.
        settle();

        assertEquals("验证码错误", latestToast());
        // A refused code leaves the store with no user and asks for no next screen.
        assertTrue(BackendServer.store().users().isEmpty());
        assertEquals(null, shadowOf(phone).getNextStartedActivity());
    }

    /** An organisation registers by phone only: the QQ / Weibo row is hidden, and a role must be chosen first. */
    @Test
    public void organisationRegistersByPhoneOnly() throws Exception {
        RegeditAccountRoleActivity role = start(RegeditAccountRoleActivity.class);
        // Pressing next with no role chosen only shows a toast.
        click(role, R.id.next_tv);
        assertEquals("请选择身份", latestToast());

        // Choosing organisation shows the organisation roles and hides the student roles.
        click(role, R.id.oraniztion_item);
        assertTrue(shown(role.findViewById(R.id.oranizition_role_list)));
        assertFalse(shown(role.findViewById(R.id.student_role_list)));
        click(role, R.id.o_mspx_item);
        click(role, R.id.next_tv);

        Activity phone = startNext(role);
        // The phone screen receives the chosen organisation role's label as the "Role" extra.
        assertEquals("美术培训机构", phone.getIntent().getStringExtra("Role"));
        assertFalse(shown(phone.findViewById(R.id.other_plat_login_layout)));
    }

    /** The school picker follows the role: students pick a school by district, others from the university list. */
    @Test
    public void schoolPickerFollowsTheRole() {
        // The role in the UserInfo extra decides which picker the school field opens.
        EditUserInfoAddressActivity student = start(EditUserInfoAddressActivity.class,
                new Intent().putExtra("UserInfo", newUser("高三")));
        click(student, R.id.school_select_tv);
        // Robolectric records the started picker but does not run it, so the test starts it from
        // the recorded intent itself.
        Intent pick = shadowOf(student).getNextStartedActivity();
        assertEquals(LocationSelectActivity.class.getName(), pick.getComponent().getClassName());
        LocationSelectActivity location = start(LocationSelectActivity.class, pick);
        // Picks the first entry at each level: province, city, district, then school, each list
        // following the one above.
        choose(location, R.id.province_select_tv, 0);
        choose(location, R.id.city_tv, 0);
        choose(location, R.id.area_select_tv, 0);
        choose(location, R.id.school_select_tv, 0);
        click(location, R.id.finish_tv);
        // Hands the picker's result intent back to the address screen, as Android would when the
        // picker finishes.
        shadowOf(student).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        assertEquals("北京汇文中学", ((TextView) student.findViewById(R.id.school_select_tv)).getText().toString());

        EditUserInfoAddressActivity fan = start(EditUserInfoAddressActivity.class,
                new Intent().putExtra("UserInfo", newUser("美术爱好者")));
        click(fan, R.id.school_select_tv);
        pick = shadowOf(fan).getNextStartedActivity();
        // A non-student role opens the university list instead of the district picker.
        assertEquals(UnivSelectActivity.class.getName(), pick.getComponent().getClassName());
        UnivSelectActivity univ = start(UnivSelectActivity.class, pick);
        // The university list fills asynchronously; typing before its adapter exists would filter
        // nothing.
        waitUntil(() -> ((ListView) univ.findViewById(R.id.univ_list_view)).getAdapter() != null);
        // This filter text leaves exactly one university in the list.
        type(univ, R.id.univ_et, "gzms");
        ListView list = (ListView) univ.findViewById(R.id.univ_list_view);
        assertEquals(1, list.getAdapter().getCount());
        // Clicks the view of the only row to select it, then confirms with finish.
        list.getAdapter().getView(0, null, list).performClick();
        click(univ, R.id.finish_tv);
        shadowOf(fan).receiveResult(pick, Activity.RESULT_OK, shadowOf(univ).getResultIntent());
        assertEquals("广州美术学院", ((TextView) fan.findViewById(R.id.school_select_tv)).getText().toString());
    }

    /** Where I am, for an account that already names its city and studio: the studio is kept as it is. */
    @Test
    public void aSavedStudioIsKeptAsItIs() {
        // The stored account already has a city and a studio.
        JsonObject stored = Fixtures.newUser(PHONE, "小画家", "role", "高三", "address", "北京市 北京市", "studio", "清美画室");
        UserInfo info = newUser("高三");
        // The id is taken from the stored record, so committing updates that same account.
        info.data.id = text(stored, "id");
        info.data.name = "小画家";
        info.data.address = "北京市 北京市";
        info.data.studio = "清美画室";
        EditUserInfoAddressActivity address = start(EditUserInfoAddressActivity.class,
                new Intent().putExtra("UserInfo", info));
        // Commits without touching any field.
        click(address, R.id.commit_btn);
        assertEquals(MainActivity.class.getName(), nextScreen(address));
        // The studio stays as stored, not cleared or replaced.
        assertEquals("清美画室", text(storedUser(PHONE), "studio"));
    }

    /** Choosing another province drops the city, district and school chosen under the earlier one. */
    @Test
    public void anotherProvinceDropsTheSchoolChosenUnderTheEarlierOne() {
        EditUserInfoAddressActivity student = start(EditUserInfoAddressActivity.class,
                new Intent().putExtra("UserInfo", newUser("高三")));
        click(student, R.id.school_select_tv);
        Intent pick = shadowOf(student).getNextStartedActivity();
        LocationSelectActivity location = start(LocationSelectActivity.class, pick);
        // The first pass picks a full chain down to a school under the first province.
        choose(location, R.id.province_select_tv, 0);
        choose(location, R.id.city_tv, 0);
        choose(location, R.id.area_select_tv, 0);
        choose(location, R.id.school_select_tv, 0);
        // Switching to the second province after the school was chosen resets city, district and
        // school.
        choose(location, R.id.province_select_tv, 1);
        click(location, R.id.finish_tv);
        shadowOf(student).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        // The returned result carries no school, so the school label stays empty.
        assertEquals("", text(student, R.id.school_select_tv));
    }

    /**
     * A bare account with id "1" and only a role set, enough for the address screen to choose its
     * school picker.
     */
    private static UserInfo newUser(String role) {
        UserInfo info = new UserInfo();
        info.data.id = "1";
        info.data.role = role;
        return info;
    }

    /** The avatar: album, then the picture editor hands back the edited image. */
    private static void pickAvatar(EditUserInfoHeadActivity head) throws IOException {
        // Writes a real 64×64 PNG to the cache, so the album result points to a file that can be
        // read.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(head, R.id.select_head_photo_oiv);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the source dialog is the album, as the GET_CONTENT action checked below shows.
        shadowOf(source).clickOnItem(0);
        Intent album = shadowOf(head).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // Answers the album request with the file's URI; the head screen then asks for the picture
        // editor.
        shadowOf(head).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent edit = shadowOf(head).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor's answer passes the edited image's path as "ImagePath", the extra the head
        // screen reads.
        shadowOf(head).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImagePath", picture.getPath()));
    }
}
