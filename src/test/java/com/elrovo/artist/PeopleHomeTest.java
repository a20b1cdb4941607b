/*
 * Drives the student, teacher and studio home-page screens under Robolectric and checks both what
 * they show and what the backend stores after each action. Each test creates its users and seeds
 * the backend directly with Fixtures.call, logs in the viewing user, and starts the screen with an
 * Intent built by page. After a click that sends a request, it calls settle before asserting, so
 * the reply has reached the views. The result is then read back from the store through follows and
 * rows, not only from the screen.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.STUDIO;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.follows;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.simpleUser;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static com.elrovo.artist.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrovo.activitys.OrganizationCenterActivity;
import com.elrovo.activitys.PrivateChatActivity;
import com.elrovo.activitys.PublishPhotoActicity;
import com.elrovo.activitys.TeacherCenterActivity;
import com.elrovo.activitys.UserCenterActivity;
import com.elrovo.artist.bean.SimpleUser;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The home pages of a student, a teacher and a studio: follow, chat, ask for a review, book a course. */
public class PeopleHomeTest extends AppTestBase {

    /**
     * Each screen reads its subject from a different extra key ("VUserInfo", "TeacherBean" or
     * "SimpleUser"), so the caller passes the key. The value is the SimpleUser built from the JSON
     * user. A wrong key leaves the screen without the person it should show.
     */
    private static Intent page(Class<?> screen, String extra, JsonObject user) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, simpleUser(user));
    }

    @Test
    public void studentFollowsAnotherStudentAndOpensAChat() throws Exception {
        JsonObject me = user("13800000011", "小明", STUDENT);
        JsonObject other = user("13800000012", "小红", STUDENT);
        // A third student follows the other student before anyone logs in. This is why the fan
        // count below reads "1" while the follow button still reads 关注 for the logged-in student.
        call("POST", "follow/do", "uid", id(user("13800000013", "小林", STUDENT)), "fuid", id(other), "act", "1");
        // Log in only after seeding, so the session belongs to the viewer and the follow calls
        // above are not tied to them.
        logIn(me);

        UserCenterActivity center = start(UserCenterActivity.class, page(UserCenterActivity.class, "VUserInfo", other));
        assertEquals("小红", text(center, R.id.user_name_tv));
        assertEquals("1", text(center, R.id.my_fans_count));
        assertEquals("关注", text(center, R.id.do_follow_tv));

        // The follow button toggles its text between 关注 and 取消关注. After each tap, settle lets the
        // request answer, and follows(me, other) checks the stored relation as well as the label.
        click(center.findViewById(R.id.do_follow_tv));
        settle();
        assertEquals("取消关注", text(center, R.id.do_follow_tv));
        assertTrue(follows(me, other));
        click(center.findViewById(R.id.do_follow_tv));
        settle();
        assertEquals("关注", text(center, R.id.do_follow_tv));
        assertFalse(follows(me, other));

        // No settle is needed here because only the intent is checked: getNextStartedActivity
        // returns what the shadow recorded. Its SimpleUser extra must carry the other student's
        // id.
        click(center.findViewById(R.id.chat_view));
        Intent chat = shadowOf(center).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(other), ((SimpleUser) chat.getSerializableExtra("SimpleUser")).id);
    }

    @Test
    public void studentFollowsATeacherAsksForAReviewAndBooksACourse() throws Exception {
        JsonObject me = user("13800000021", "小刚", STUDENT);
        JsonObject teacher = user("13900000021", "王老师", TEACHER);
        // The course is seeded straight on the backend with num 20, so it has free seats and the
        // booking below can succeed.
        call("POST", "course/add", "uid", id(teacher), "name", "色彩提高班", "fee", "2000", "num", "20",
                "time", "每周六", "obj", "高三", "desc", "色彩专项");
        logIn(me);

        TeacherCenterActivity center = start(TeacherCenterActivity.class, page(TeacherCenterActivity.class, "TeacherBean", teacher));
        assertEquals("王老师", text(center, R.id.teacher_name_tv));
        click(center.findViewById(R.id.follow_teacher_tv));
        settle();
        assertEquals("取消关注", text(center, R.id.follow_teacher_tv));
        assertTrue(follows(me, teacher));

        click(center.findViewById(R.id.invite_teacher_tv));
        Intent ask = shadowOf(center).getNextStartedActivity();
        assertEquals(PublishPhotoActicity.class.getName(), ask.getComponent().getClassName());
        // getIntExtra defaults to 0, so reading 1 proves that TaskType was really set on the
        // review request.
        assertEquals(1, ask.getIntExtra("TaskType", 0));
        assertEquals(id(teacher), ((SimpleUser) ask.getSerializableExtra("TeacherBean")).id);

        // Course rows are added as children of courser_list_ll. Index 0 is the one course this
        // test seeded.
        ViewGroup courses = (ViewGroup) center.findViewById(R.id.courser_list_ll);
        assertEquals("色彩提高班", text(courses.getChildAt(0), R.id.course_name_tv));
        click(courses.getChildAt(0).findViewById(R.id.do_report_btn));
        Dialog form = openDialog();
        type(form, R.id.user_real_name_et, "张小刚");
        // "1380000" has only 7 digits, so the form refuses it with 手机号码格式错误. This is asserted
        // without a settle, and course_orders stays empty.
        type(form, R.id.user_Phone_et, "1380000");
        type(form, R.id.user_address_et, "杭州市西湖区");
        click(form.findViewById(R.id.commit_btn));
        assertEquals("手机号码格式错误", latestToast());
        assertTrue(rows("course_orders").isEmpty());

        // The same dialog is reused: only the phone is retyped to 11 digits, and the name and
        // address typed earlier stay in the form.
        type(form, R.id.user_Phone_et, "13800000021");
        click(form.findViewById(R.id.commit_btn));
        settle();
        assertEquals("预约成功", latestToast());
        // After a successful booking the row's button is looked up again. It must read 已报名 and be
        // disabled so the course cannot be booked twice.
        Button booked = (Button) courses.getChildAt(0).findViewById(R.id.do_report_btn);
        assertEquals("已报名", booked.getText().toString());
        assertFalse(booked.isEnabled());
        // Filtering by uid gives exactly one order. Its name is the real name typed in the form,
        // not the account name, and its fuid is the teacher.
        List<JsonObject> orders = rows("course_orders", "uid", id(me));
        assertEquals(1, orders.size());
        assertEquals("张小刚", orders.get(0).get("name").getAsString());
        assertEquals(id(teacher), orders.get(0).get("fuid").getAsString());
    }

    @Test
    public void aFullCourseCannotBeBooked() throws Exception {
        JsonObject me = user("13800000022", "小军", STUDENT);
        JsonObject teacher = user("13900000022", "吴老师", TEACHER);
        // num 1 gives this course a single seat, and the direct course/order/do call below takes
        // it for another student. The first row of courses is used as the course just added.
        call("POST", "course/add", "uid", id(teacher), "name", "一对一辅导", "fee", "500", "num", "1",
                "time", "周日", "obj", "高三", "desc", "一对一");
        call("POST", "course/order/do", "uid", id(user("13800000023", "小飞", STUDENT)),
                "course", rows("courses").get(0).get("id").getAsString(), "fuid", id(teacher), "name", "李小飞",
                "tel", "13800000023", "address", "杭州市", "desc", "");
        logIn(me);

        TeacherCenterActivity center = start(TeacherCenterActivity.class, page(TeacherCenterActivity.class, "TeacherBean", teacher));
        ViewGroup courses = (ViewGroup) center.findViewById(R.id.courser_list_ll);
        click(courses.getChildAt(0).findViewById(R.id.do_report_btn));
        Dialog form = openDialog();
        type(form, R.id.user_real_name_et, "王小军");
        type(form, R.id.user_Phone_et, "13800000022");
        type(form, R.id.user_address_et, "杭州市");
        click(form.findViewById(R.id.commit_btn));
        settle();
        // The server refuses the full course with 该课程名额已满, and no order exists for the logged-in
        // student.
        assertEquals("该课程名额已满", latestToast());
        assertTrue(rows("course_orders", "uid", id(me)).isEmpty());
    }

    @Test
    public void studentSeesAStudiosTeachersAndFollowsIt() throws Exception {
        JsonObject me = user("13800000031", "小丽", STUDENT);
        JsonObject studio = user("13700000031", "青藤画室", STUDIO);
        JsonObject teacher = user("13900000031", "周老师", TEACHER);
        // The studio invites the teacher and the teacher accepts (act 1). Both calls are needed:
        // after the invite alone, the teacher only sees a pending invitation, as PeopleMeTest
        // shows.
        call("POST", "gzone/teacher/add", "uid", id(studio), "tid", id(teacher));
        call("POST", "tzone/org/audit", "uid", id(teacher), "org", id(studio), "act", "1");
        logIn(me);

        OrganizationCenterActivity center = start(OrganizationCenterActivity.class,
                page(OrganizationCenterActivity.class, "SimpleUser", studio));
        assertEquals("青藤画室", text(center, R.id.teacher_name_tv));
        ViewGroup teachers = (ViewGroup) center.findViewById(R.id.teacher_member_list_ll);
        assertEquals(1, teachers.getChildCount());
        assertEquals("周老师", text(teachers.getChildAt(0), R.id.teacher_name_tv));
        // A visitor does not get the add-course button. On the studio's own me tab, PeopleMeTest
        // taps edit_course_ib.
        assertEquals(View.GONE, center.findViewById(R.id.edit_course_ib).getVisibility());

        click(center.findViewById(R.id.follow_teacher_tv));
        settle();
        assertTrue(follows(me, studio));
        // the teacher's page shows the studio the teacher belongs to
        TeacherCenterActivity teacherPage = start(TeacherCenterActivity.class,
                page(TeacherCenterActivity.class, "TeacherBean", teacher));
        assertEquals("青藤画室", text(teacherPage, R.id.studio_name_tv));
        // The studio seeded no courses and one accepted teacher, giving "(0门课程,1名老师)".
        assertEquals("(0门课程,1名老师)", text(teacherPage, R.id.studio_address_tv));
    }
}
