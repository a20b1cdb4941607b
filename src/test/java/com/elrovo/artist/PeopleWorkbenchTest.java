/*
 * Checks the teacher's workbench tab, WorkPlatFragment, which shows one list at a time:
 * invitations by default, then follow-up questions, accepted answers or booked students when their
 * touch views are tapped. Each test seeds reviews, replies, questions, adoptions or course orders
 * through backend calls, logs the teacher in, opens the tab through workbench, and reads rows from
 * the list that list returns. One test also drives the activity's pause and resume to check
 * paging.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.PeopleFixtures.longClick;
import static com.elrovo.artist.PeopleFixtures.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elrovo.activitys.OrderStudentListActivity;
import com.elrovo.activitys.TeacherAnswerDetailActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The teacher's workbench: invitations, follow-up questions, accepted answers, booked students. */
public class PeopleWorkbenchTest extends AppTestBase {

    /** A work the student sent for critique from their app, inviting the teacher if one is given. */
    private static String work(JsonObject student, String text, JsonObject invited) throws Exception {
        // Each work gets a pic made unique by nanoTime, and invite is left empty when no teacher
        // is given. The last row of reviews is taken as the work just created.
        call("POST", "review/create", "uid", id(student), "tag", "1", "pic", "pic-" + System.nanoTime(), "text", text,
                "ybean", "0", "invite", invited == null ? "" : id(invited), "mark", "0", "ratio", "1");
        return rows("reviews").get(rows("reviews").size() - 1).get("id").getAsString();
    }

    private static View workbench(MainActivity main) {
        // Tapping the tab settles its requests. The tag is checked before the fragment is looked
        // up so a wrong fragment fails clearly.
        tab(main, R.id.main_work_view);
        assertEquals("WorkPlatFragment", main.mCurrentTag);
        return main.getSupportFragmentManager().findFragmentByTag("WorkPlatFragment").getView();
    }

    private static ListView list(View page) {
        // Every list section fills the same PullToRefreshListView, so callers fetch the inner
        // ListView again after switching sections.
        return ((PullToRefreshListView) page.findViewById(R.id.card_refresh_view)).getRefreshableView();
    }

    @Test
    public void teacherSeesAnInvitationAndRefusesIt() throws Exception {
        JsonObject student = user("13800000041", "小明", STUDENT);
        JsonObject teacher = user("13900000041", "王老师", TEACHER);
        work(student, "请王老师看看构图", teacher);
        logIn(teacher);

        MainActivity main = start(MainActivity.class);
        View page = workbench(main);
        ListView invitations = list(page);
        // One invited work shows one row, with the student's name, the work text and "@" followed
        // by the invited teacher's name.
        assertEquals(1, rowCount(invitations));
        View invitation = row(invitations, 0);
        assertEquals("小明", text(invitation, R.id.user_name_tv));
        assertEquals("请王老师看看构图", text(invitation, R.id.photo_desc_tv));
        assertEquals("@王老师", text(invitation, R.id.photo_invite_tv));

        // A long press on an invitation opens a menu whose 拒绝点评 entry refuses it. Afterwards the
        // list is empty, the no-invitation view with 木有收到邀请 shows, and no message with badge
        // "invite" remains.
        longClick(invitation);
        Dialog menu = openDialog();
        assertEquals("拒绝点评", text(menu, R.id.delete_btn));
        click(menu.findViewById(R.id.delete_btn));
        settle();
        assertEquals(0, rowCount(invitations));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_invite_message_view).getVisibility());
        assertEquals("木有收到邀请", text(page, R.id.no_data_tip_tv));
        assertTrue(rows("messages", "badge", "invite").isEmpty());
    }

    @Test
    public void teacherSeesAFollowUpQuestionAndAnAcceptedAnswer() throws Exception {
        JsonObject student = user("13800000042", "小红", STUDENT);
        JsonObject teacher = user("13900000042", "李老师", TEACHER);
        String work = work(student, "色彩练习", null);
        // The teacher's reply id comes from the response's data.id. The student's follow-up
        // question and the PUT with act 2 both target that reply, so the reply shows under both
        // the questions list and the accepted list.
        String answer = call("POST", "review/reply/do", "uid", id(teacher), "id", work, "m", "0", "val", "冷暖对比再强一些",
                "len", "0").getAsJsonObject("data").get("id").getAsString();
        call("POST", "review/ask/do", "uid", id(student), "id", answer, "m", "0", "val", "背景用什么颜色好?", "len", "0");
        call("PUT", "review/reply/adopt", "uid", id(student), "id", answer, "act", "2");
        logIn(teacher);

        MainActivity main = start(MainActivity.class);
        View page = workbench(main);
        // One follow-up question puts "1" in the question counter before its list is opened.
        assertEquals("1", text(page, R.id.ask_count_tv));
        click(page.findViewById(R.id.ask_touch_view));
        settle();
        ListView asks = list(page);
        assertEquals(1, rowCount(asks));
        View ask = row(asks, 0);
        assertEquals("小红", text(ask, R.id.user_name_tv));
        // A question row opens TeacherAnswerDetailActivity keyed by the reply's id as AnswerId,
        // not by the work's id.
        click(ask);
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherAnswerDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(answer, thread.getStringExtra("AnswerId"));

        click(page.findViewById(R.id.accept_touch_view));
        settle();
        assertEquals(1, rowCount(list(page)));
        assertEquals("色彩练习", text(row(list(page), 0), R.id.photo_desc_tv));
        // The accepted list shows the work's text, and the tip sentence ends with the count of
        // accepted replies, here 1.
        assertTrue(text(page, R.id.common_tip_tv).endsWith("已获得1个采纳."));
    }

    @Test
    public void invitationsComeBackAsTheFirstPageAfterLoadingMore() throws Exception {
        JsonObject student = user("13800000044", "小雨", STUDENT);
        JsonObject teacher = user("13900000044", "周老师", TEACHER);
        // 21 works is one more than the 20 rows the first load shows, so a load-more has exactly
        // one row to add.
        for (int i = 0; i < 21; i++) {
            work(student, "第" + i + "张", teacher);
        }
        logIn(teacher);

        // The controller is kept, unlike with start, so the test can pause and resume the same
        // activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        View page = workbench(controller.get());
        assertEquals(20, rowCount(list(page)));
        ((PullToRefreshListView) page.findViewById(R.id.card_refresh_view)).toLoadMore();
        settle();
        assertEquals(21, rowCount(list(page)));

        // away and back: the list reloads from its first page, as a pull-down does
        controller.pause().resume();
        settle();
        assertEquals(20, rowCount(list(page)));
    }

    @Test
    public void teacherSeesTheStudentsWhoBookedACourse() throws Exception {
        JsonObject student = user("13800000043", "小刚", STUDENT);
        // The "%" in the teacher's name must come through unchanged in the booking row's
        // user_from_tv.
        JsonObject teacher = user("13900000043", "赵老师100%", TEACHER);
        call("POST", "course/add", "uid", id(teacher), "name", "速写周末班", "fee", "800", "num", "10",
                "time", "周末", "obj", "高二", "desc", "人物速写");
        String course = rows("courses").get(0).get("id").getAsString();
        call("POST", "course/order/do", "uid", id(student), "course", course, "fuid", id(teacher), "name", "张小刚",
                "tel", "13800000043", "address", "杭州市", "desc", "想周六上课");
        logIn(teacher);

        MainActivity main = start(MainActivity.class);
        View page = workbench(main);
        // The bookings section shows the real name, course name and note from the order, plus the
        // teacher's name.
        click(page.findViewById(R.id.report_touch_view));
        settle();
        View booking = row(list(page), 0);
        assertEquals("张小刚", text(booking, R.id.user_real_name_tv));
        assertEquals("速写周末班", text(booking, R.id.user_course_tv));
        assertEquals("想周六上课", text(booking, R.id.desc_tv));
        assertEquals("赵老师100%", text(booking, R.id.user_from_tv));

        // The order entry opens OrderStudentListActivity through startNext. There the booking's
        // phone shows in parentheses, under the title 报名动态.
        click(page.findViewById(R.id.order_touch_view));
        OrderStudentListActivity feed = (OrderStudentListActivity) startNext(main);
        ListView bookings = ((PullToRefreshListView) feed.findViewById(R.id.refresh_list_view)).getRefreshableView();
        assertEquals(1, rowCount(bookings));
        assertEquals("(13800000043)", text(row(bookings, 0), R.id.user_phone_tv));
        assertEquals("报名动态", text(feed, R.id.title_tv));
    }
}
