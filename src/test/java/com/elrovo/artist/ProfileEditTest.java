/*
 * Exercises the profile editor as a freshly logged-in student. Each test opens
 * EditUserInfoActivity with the application's current user info and fills fields. The role and
 * place pickers are never run: the test takes the intent they would have been started with and
 * answers it through receiveResult. After finish, both the backend's stored user and the app's
 * in-memory user info are checked. Invalid input keeps the screen open with the store unchanged,
 * and an unchanged form just closes.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openAlertDialog;
import static com.elrovo.artist.Fixtures.pickFromAlbum;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.ProfileFixtures.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import com.elrovo.activitys.EditUserInfoActivity;
import com.elrovo.activitys.LocationSelectActivity;
import com.elrovo.activitys.RegeditAccountRoleActivity;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Editing one's own profile from the Me page (EditUserInfoActivity). */
public class ProfileEditTest extends AppTestBase {

    private JsonObject me;

    @Before
    public void student() {
        me = user("13900000001", "小明", STUDENT);
        logIn(me);
    }

    /** The Me page's "edit profile" entry (SelfFragment.showCompeteUserInfo). */
    private EditUserInfoActivity open() {
        // The screen prefills from the "UserInfo" extra, so it must be the object held by
        // YKApplication after logIn.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra("ShowMain", false)
                .putExtra("UserInfo", YKApplication.getInstance().getUserInfo());
        return start(EditUserInfoActivity.class, intent);
    }

    @Test
    public void changesNicknameGenderRoleCityStudioSchoolAndIntro() {
        EditUserInfoActivity screen = open();
        assertEquals("小明", text(screen, R.id.nick_name_et));
        assertEquals("男", text(screen, R.id.sex_tv));
        assertEquals(STUDENT, text(screen, R.id.select_rank_tv));

        type(screen, R.id.nick_name_et, "小明同学");
        click(screen, R.id.sex_tv);
        // Item 1 is the second choice; it shows as "女" and is stored as gender "1", as the final
        // array check expects.
        shadowOf(openAlertDialog()).clickOnItem(1);
        assertEquals("女", text(screen, R.id.sex_tv));

        // the role picker (RegeditAccountRoleActivity in update mode) answers the new role
        click(screen, R.id.select_rank_tv);
        // getNextStartedActivity consumes the started intent, so each picker is read exactly once
        // before its result is fed back.
        Intent rolePicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegeditAccountRoleActivity.class.getName(), rolePicker.getComponent().getClassName());
        assertTrue(rolePicker.getBooleanExtra("IsUpdateRole", false));
        // The StudengType 10 answered here is passed on later: the school picker intent must carry
        // the same 10.
        shadowOf(screen).receiveResult(rolePicker, Activity.RESULT_OK,
                new Intent().putExtra("Role", "高二").putExtra("StudengType", 10));
        assertEquals("高二", text(screen, R.id.select_rank_tv));

        // city, then a senior high school from the place picker (which also answers its province and city)
        click(screen, R.id.address_tv);
        Intent cityPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationSelectActivity.class.getName(), cityPicker.getComponent().getClassName());
        assertEquals(0, cityPicker.getIntExtra("SelectType", -1));
        // Province and city together become the stored address, joined with a space: "浙江省 杭州市".
        shadowOf(screen).receiveResult(cityPicker, Activity.RESULT_OK, new Intent()
                .putExtra("Province", new LocationBean.Data("330000", "浙江省"))
                .putExtra("City", new LocationBean.Data("330100", "杭州市")));
        click(screen, R.id.school_tv);
        Intent schoolPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationSelectActivity.class.getName(), schoolPicker.getComponent().getClassName());
        assertEquals(10, schoolPicker.getIntExtra("StudengType", -1));
        // Of this answer, only the school's name ends up in the stored "school" field.
        shadowOf(screen).receiveResult(schoolPicker, Activity.RESULT_OK, new Intent()
                .putExtra("Province", new LocationBean.Data("330000", "浙江省"))
                .putExtra("City", new LocationBean.Data("330100", "杭州市"))
                .putExtra("Area", new LocationBean.Data("330106", "西湖区"))
                .putExtra("School", new LocationBean.Data("9001", "杭州第二中学")));

        type(screen, R.id.studio_et, "星火画室");
        type(screen, R.id.word_et, "喜欢画静物");
        click(screen, R.id.finish_tv);
        // Saving goes through the backend asynchronously; the screen finishes only after the
        // answer arrives.
        waitUntil(screen::isFinishing);

        assertEquals("修改成功", latestToast());
        JsonObject saved = stored(me);
        // Comparing arrays reports every field at once when one differs.
        assertArrayEquals(new String[] {"小明同学", "1", "高二", "浙江省 杭州市", "星火画室", "杭州第二中学", "喜欢画静物"},
                new String[] {text(saved, "name"), text(saved, "gender"), text(saved, "role"), text(saved, "address"),
                        text(saved, "studio"), text(saved, "school"), text(saved, "intro")});
        assertEquals("the phone number is kept", "13900000001", text(saved, "mobile"));
        assertEquals("小明同学", YKApplication.getInstance().getUserInfo().data.name);
        // After a save, the app-side user info carries the new name and is marked for automatic
        // login.
        assertTrue("the next start logs in again", YKApplication.getInstance().getUserInfo().isAutoLogin);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the picture is decoded by the native BitmapFactory
    public void uploadsANewAvatar() throws Exception {
        EditUserInfoActivity screen = open();
        click(screen, R.id.user_photo_iv);
        pickFromAlbum(screen, picture("album.jpg"));
        click(screen, R.id.finish_tv);
        waitUntil(screen::isFinishing);

        assertEquals("修改成功", latestToast());
        // The stored avatar is the key of the uploaded file, not the picture itself, and the app
        // copy holds the same key.
        String avatar = text(stored(me), "avatar");
        assertFalse(avatar.isEmpty());
        assertNotNull("the picture was uploaded under its key", BackendServer.store().file(avatar));
        assertEquals(avatar, YKApplication.getInstance().getUserInfo().data.avatar);
    }

    @Test
    public void refusesAnEmptyOrTooLongNickname() {
        EditUserInfoActivity screen = open();
        // An empty name gives the first message; eleven characters, one over the ten allowed, give
        // the second.
        type(screen, R.id.nick_name_et, "");
        click(screen, R.id.finish_tv);
        settle();
        assertEquals("请填写您的昵称", latestToast());

        type(screen, R.id.nick_name_et, "一二三四五六七八九十一");
        click(screen, R.id.finish_tv);
        // settle runs the queued UI work, so the toast is in place before it is read.
        settle();
        assertEquals("昵称不能超过10个字符", latestToast());
        assertFalse(screen.isFinishing());
        // Neither refusal reached the backend: the stored name is unchanged.
        assertEquals("小明", text(stored(me), "name"));
    }

    @Test
    public void leavesWithoutSavingWhenNothingChanged() {
        EditUserInfoActivity screen = open();
        // With nothing edited, finish closes the screen without a request, so there is no toast.
        click(screen, R.id.finish_tv);
        settle();
        assertTrue(screen.isFinishing());
        assertEquals(null, latestToast());
    }
}
