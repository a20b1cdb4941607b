/*
 * Opens the main screen's "me" tab as a student, a teacher, a studio and a guest, and checks which
 * fragment the tab shows, what it displays and what its actions change. Each test seeds the
 * backend with call, beans or ProfileApi, logs in (or not, for the guest) and starts MainActivity.
 * It then reaches the fragment's view through meTab and, after clicks, uses settle or waitUntil
 * before reading the view or the store. Server state is read back through ProfileApi on
 * BackendServer.store(), through rows, or through YKApplication's cached user data.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.STUDIO;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.beans;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.PeopleFixtures.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;
import backend.ProfileApi;

import com.elrovo.activitys.EarnYidouActivity;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The "me" tab of a student (SelfFragment), a teacher (TeacherFragment) and a studio (OrginazationFragment). */
public class PeopleMeTest extends AppTestBase {

    /** The "me" tab's fragment view, once the tab is open. */
    private static View meTab(MainActivity main, String tag) {
        // The user's role decides the fragment: SelfFragment for a student or a guest,
        // TeacherFragment for a teacher, OrginazationFragment for a studio. Checking mCurrentTag
        // first gives a clear failure instead of a null fragment from findFragmentByTag.
        tab(main, R.id.self_view);
        assertEquals(tag, main.mCurrentTag);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void studentSeesCountsBeansInviteCodeAndTaskBox() throws Exception {
        JsonObject me = user("13800000001", "小明", STUDENT);
        JsonObject fan = user("13800000002", "小林", STUDENT);
        JsonObject teacher = user("13900000001", "王老师", TEACHER);
        // 150 beans are stored before login. The page must show them as "150", and the level label
        // here reads "Lv.2".
        beans(me, "150");
        call("POST", "follow/do", "uid", id(fan), "fuid", id(me), "act", "1");
        call("POST", "follow/do", "uid", id(me), "fuid", id(teacher), "act", "1");
        logIn(me);

        MainActivity main = start(MainActivity.class);
        View page = meTab(main, "SelfFragment");
        assertEquals("小明", text(page, R.id.user_name_tv));
        assertEquals("(高三)", text(page, R.id.user_role_tv));
        assertEquals("1", text(page, R.id.my_fans_count));
        assertEquals("1", text(page, R.id.my_followed_count));
        assertEquals("150", text(page, R.id.user_yidou_tv));
        assertEquals("Lv.2", text(page, R.id.user_lv_tv));
        // the invite code the server made is kept for this user
        waitUntil(() -> YKApplication.getInstance().getUserInviteCode(id(me)) != null);
        String code = rows("users", "id", id(me)).get(0).get("invcode").getAsString();
        assertEquals(6, code.length());
        assertEquals(code, YKApplication.getInstance().getUserInviteCode(id(me)));

        // The task box entry only starts EarnYidouActivity; ProfileBeansTest covers that screen.
        click(page.findViewById(R.id.task_box_item));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EarnYidouActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void teacherSeesTheHomePageAndAcceptsAStudioInvitation() throws Exception {
        JsonObject teacher = user("13900000002", "李老师", TEACHER);
        JsonObject studio = user("13700000001", "青藤画室", STUDIO);
        // Only the invitation is seeded, with no audit, so the teacher's tab shows the pending
        // invitation with accept and refuse buttons.
        call("POST", "gzone/teacher/add", "uid", id(studio), "tid", id(teacher));
        logIn(teacher);

        MainActivity main = start(MainActivity.class);
        View page = meTab(main, "TeacherFragment");
        assertEquals("李老师", text(page, R.id.teacher_name_tv));
        assertEquals("青藤画室", text(page, R.id.studio_name_tv));
        assertEquals("该机构邀请您加入他们的老师团队", text(page, R.id.studio_statu_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.accetp_layout).getVisibility());

        // Accepting hides the accept layout, links the teacher to the studio in the store, and
        // updates the cached user info so that org_s reads 3.
        click(page.findViewById(R.id.accept_invite_btn));
        settle();
        assertEquals("加入成功", latestToast());
        assertEquals(View.GONE, page.findViewById(R.id.accetp_layout).getVisibility());
        assertEquals(id(studio), ProfileApi.orgOf(BackendServer.store(), id(teacher)));
        assertEquals(3, YKApplication.getInstance().getUserInfo().data.org_s);
    }

    @Test
    public void teacherRefusesAnInvitationThenLeavesTheStudioJoinedLater() throws Exception {
        JsonObject teacher = user("13900000004", "钱老师", TEACHER);
        JsonObject first = user("13700000003", "一号画室", STUDIO);
        JsonObject second = user("13700000004", "二号画室", STUDIO);
        call("POST", "gzone/teacher/add", "uid", id(first), "tid", id(teacher));
        logIn(teacher);
        MainActivity main = start(MainActivity.class);
        View page = meTab(main, "TeacherFragment");
        // Refusing leaves the teacher with no studio: empty_tip shows, and the stored state for
        // the first studio is 0.
        click(page.findViewById(R.id.refuse_invite_btn));
        settle();
        assertEquals("拒绝成功", latestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_tip).getVisibility());
        assertEquals(0, ProfileApi.orgState(BackendServer.store(), id(first), id(teacher)));

        // The second studio's invitation and its acceptance go straight to the backend. A fresh
        // MainActivity is started so the tab is built from the new server state.
        call("POST", "gzone/teacher/add", "uid", id(second), "tid", id(teacher));
        call("POST", "tzone/org/audit", "uid", id(teacher), "org", id(second), "act", "1");
        main = start(MainActivity.class);
        page = meTab(main, "TeacherFragment");
        assertEquals("二号画室", text(page, R.id.studio_name_tv));
        assertEquals("所在机构开设课程:", text(page, R.id.course_tip));
        // performLongClick must return true, meaning the long press was handled. It opens the menu
        // whose 解除关系 entry unlinks the teacher, after which orgOf returns null.
        assertTrue(page.findViewById(R.id.studio_view).performLongClick());
        Dialog menu = Fixtures.openDialog();
        assertEquals("解除关系", text(menu, R.id.delete_tv));
        click(menu.findViewById(R.id.delete_tv));
        settle();
        assertEquals("解除成功", latestToast());
        assertEquals(null, ProfileApi.orgOf(BackendServer.store(), id(teacher)));
    }

    @Test
    public void teacherChangesTheCover() throws Exception {
        JsonObject teacher = user("13900000005", "孙老师", TEACHER);
        logIn(teacher);
        MainActivity main = start(MainActivity.class);
        View page = meTab(main, "TeacherFragment");

        // The edit button opens a dialog whose cover item leads to the album. pickFromAlbum feeds
        // cover.jpg back as the result. After settle, the stored cover's key "k" must name a
        // stored file, and the ImageView must hold a BitmapDrawable.
        click(page.findViewById(R.id.edit_ib));
        click(Fixtures.openDialog().findViewById(R.id.cover_item));
        Fixtures.pickFromAlbum(main, Fixtures.picture("cover.jpg"));
        settle();
        JsonObject cover = ProfileApi.cover(BackendServer.store(), id(teacher));
        assertTrue(BackendServer.store().file(cover.get("k").getAsString()) != null);
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.cover_iv)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void studioSeesItsTeachersAndCourses() throws Exception {
        JsonObject studio = user("13700000002", "远山画室", STUDIO);
        JsonObject teacher = user("13900000003", "赵老师", TEACHER);
        call("POST", "gzone/teacher/add", "uid", id(studio), "tid", id(teacher));
        call("POST", "tzone/org/audit", "uid", id(teacher), "org", id(studio), "act", "1");
        // A fee of "3000" is shown with a yuan sign as "￥3000" in the course row.
        call("POST", "course/add", "uid", id(studio), "name", "暑期素描班", "fee", "3000", "num", "30",
                "time", "7月-8月", "obj", "高二高三", "desc", "系统素描训练");
        logIn(studio);

        MainActivity main = start(MainActivity.class);
        View page = meTab(main, "OrginazationFragment");
        assertEquals("远山画室", text(page, R.id.teacher_name_tv));
        ViewGroup teachers = (ViewGroup) page.findViewById(R.id.teacher_member_list_ll);
        assertEquals(1, teachers.getChildCount());
        assertEquals("赵老师", text(teachers.getChildAt(0), R.id.teacher_name_tv));
        ViewGroup courses = (ViewGroup) page.findViewById(R.id.courser_list_ll);
        assertEquals(1, courses.getChildCount());
        assertEquals("暑期素描班", text(courses.getChildAt(0), R.id.course_name_tv));
        assertEquals("￥3000", text(courses.getChildAt(0), R.id.course_price_tv));
    }

    @Test
    public void studioKeepsTheCourseFormWhenAFieldIsMissing() throws Exception {
        JsonObject studio = user("13700000004", "青山画室", STUDIO);
        // The identity certification is written straight into the store as CERT_OK before login,
        // not set through any screen.
        ProfileApi.setCert(BackendServer.store(), id(studio), "identity", ProfileApi.CERT_OK);
        logIn(studio);

        MainActivity main = start(MainActivity.class);
        View page = meTab(main, "OrginazationFragment");
        click(page.findViewById(R.id.edit_course_ib));
        Dialog form = openDialog();
        type(form, R.id.course_name_et, "暑期素描班");
        // Only the name is filled in, so confirming stops at the missing fee with 请填写课程费用. The
        // dialog stays open and keeps the typed name.
        click(form.findViewById(R.id.confrim_btn));
        assertEquals("请填写课程费用", latestToast());
        assertTrue(form.isShowing());
        assertEquals("暑期素描班", text(form, R.id.course_name_et));
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        // Without logIn the app runs as a guest. SelfFragment is still shown, with 点击登录 in place
        // of a name.
        MainActivity main = start(MainActivity.class);
        View page = meTab(main, "SelfFragment");
        assertEquals("点击登录", text(page, R.id.user_name_tv));
        // A guest tapping a member-only item gets a dialog activity carrying the login_tip text as
        // TaskMessage. Its class is matched by name suffix only.
        click(page.findViewById(R.id.my_collect_item));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(getString(R.string.login_tip), next.getStringExtra("TaskMessage"));
        assertTrue(next.getComponent().getClassName().endsWith("YKDialogActivity"));
    }

    /**
     * Resolves the expected text from the test application's resources, so the assertion follows
     * whatever login_tip holds.
     */
    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
