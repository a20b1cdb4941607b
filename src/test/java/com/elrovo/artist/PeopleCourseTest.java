/*
 * Exercises a teacher's courses and books from the TeacherFragment me tab, plus a visitor's
 * read-only view through TeacherCenterActivity. Tests seed users in the backend store, log in,
 * reach the tab with teacherPage, then drive the dialogs from openDialog and the
 * AddOrEditBookActivity screens, checking the toast, the lists inside the page and the stored rows
 * after each step. A teacher whose identity certificate was set by certifiedTeacher can add a
 * course; one without it is shown a prompt that leads to TeacherCertificateActivity, and no course
 * is created.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.chooseItem;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.pickFromAlbum;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.simpleUser;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.PeopleFixtures.longClick;
import static com.elrovo.artist.PeopleFixtures.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.BackendServer;
import backend.ProfileApi;

import com.elrovo.activitys.AddOrEditBookActivity;
import com.elrovo.activitys.CourseDetailActivity;
import com.elrovo.activitys.TeacherCenterActivity;
import com.elrovo.activitys.TeacherCertificateActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Courses and books of a teacher: add, edit, delete, view, the students who booked. */
public class PeopleCourseTest extends AppTestBase {

    /** The teacher's "me" tab. */
    private static View teacherPage(MainActivity main) {
        // Asserting the tag first makes a wrong tab fail here rather than as a null fragment; the
        // returned view is updated in place by later steps, so tests keep using it.
        tab(main, R.id.self_view);
        assertEquals("TeacherFragment", main.mCurrentTag);
        return main.getSupportFragmentManager().findFragmentByTag("TeacherFragment").getView();
    }

    /** A teacher whose identity card the app maker's staff have checked. */
    private static JsonObject certifiedTeacher(String phone, String name) {
        JsonObject teacher = user(phone, name, TEACHER);
        synchronized (BackendServer.store()) {
            // Marks the identity certificate as CERT_OK in the store, under the store's lock.
            ProfileApi.setCert(BackendServer.store(), id(teacher), "identity", ProfileApi.CERT_OK);
        }
        return teacher;
    }

    @Test
    public void teacherAddsACourseSeesWhoBookedItEditsAndDeletesIt() throws Exception {
        JsonObject teacher = certifiedTeacher("13900000051", "王老师");
        JsonObject student = user("13800000051", "小明", STUDENT);
        logIn(teacher);
        MainActivity main = start(MainActivity.class);
        View page = teacherPage(main);

        click(page.findViewById(R.id.edit_course_ib));
        Dialog form = openDialog();
        // Confirming the empty form stops at the course-name check and gives its toast.
        click(form.findViewById(R.id.confrim_btn));
        assertEquals("请填写课程名称", latestToast());
        type(form, R.id.course_name_et, "暑期素描班");
        type(form, R.id.course_price_et, "3000");
        type(form, R.id.course_people_count_et, "30");
        type(form, R.id.course_time_et, "7月-8月");
        type(form, R.id.course_obj_et, "高三");
        type(form, R.id.course_desc_et, "系统训练");
        // Once the form is filled, confirming adds the course: the page's list shows it first and
        // exactly one row is stored, whose id is kept for the booking and later lookups.
        click(form.findViewById(R.id.confrim_btn));
        settle();
        assertEquals("添加成功", latestToast());
        ViewGroup courses = (ViewGroup) page.findViewById(R.id.courser_list_ll);
        assertEquals("暑期素描班", text(courses.getChildAt(0), R.id.course_name_tv));
        List<JsonObject> stored = rows("courses", "uid", id(teacher));
        assertEquals(1, stored.size());
        String course = stored.get(0).get("id").getAsString();

        // A student books the course through the API, so the detail screen's list shows that
        // booking with the name given in the order.
        call("POST", "course/order/do", "uid", id(student), "course", course, "fuid", id(teacher), "name", "张小明",
                "tel", "13800000051", "address", "杭州市", "desc", "");
        click(courses.getChildAt(0));
        CourseDetailActivity detail = (CourseDetailActivity) startNext(main);
        ListView students = ((PullToRefreshListView) detail.findViewById(R.id.student_refresh_view)).getRefreshableView();
        assertEquals(1, rowCount(students));
        assertEquals("张小明", text(row(students, 0), R.id.user_real_name_tv));

        // The edit dialog opens filled with the stored price, 3000; after changing it to 2600, the
        // detail screen, the stored fee and a reopened dialog must all show 2600.
        click(detail.findViewById(R.id.confrim_tv));
        Dialog edit = openDialog();
        assertEquals("3000", text(edit, R.id.course_price_et));
        type(edit, R.id.course_price_et, "2600");
        click(edit.findViewById(R.id.confrim_btn));
        settle();
        assertEquals("修改成功", latestToast());
        assertEquals("2600", text(detail, R.id.course_price_et));
        assertEquals("2600", rows("courses", "id", course).get(0).get("fee").getAsString());
        click(detail.findViewById(R.id.confrim_tv));
        assertEquals("2600", text(openDialog(), R.id.course_price_et));

        // A long press on the course opens a dialog whose delete action empties both the page's
        // list and the courses table.
        longClick(courses.getChildAt(0));
        click(openDialog().findViewById(R.id.delete_tv));
        settle();
        assertEquals("删除成功", latestToast());
        assertEquals(0, courses.getChildCount());
        assertTrue(rows("courses").isEmpty());
    }

    @Test
    public void anUncertifiedTeacherIsSentToTheCertificates() throws Exception {
        // This teacher has no certificate set, unlike certifiedTeacher.
        logIn(user("13900000052", "李老师", TEACHER));
        MainActivity main = start(MainActivity.class);
        View page = teacherPage(main);

        click(page.findViewById(R.id.edit_course_ib));
        Dialog prompt = openDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.need_cert_tip),
                text(prompt, R.id.dialog_message_tv));
        // Confirming the prompt starts the certificate screen, and no course row is created.
        click(prompt.findViewById(R.id.confrim_btn));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherCertificateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(rows("courses").isEmpty());
    }

    @Test
    public void teacherAddsABookEditsAndDeletesIt() throws Exception {
        JsonObject teacher = user("13900000053", "赵老师", TEACHER);
        logIn(teacher);
        MainActivity main = start(MainActivity.class);
        View page = teacherPage(main);

        click(page.findViewById(R.id.edit_book_ib));
        AddOrEditBookActivity add = (AddOrEditBookActivity) startNext(main);
        // The cover is chosen from the album before the text fields are filled.
        click(add.findViewById(R.id.book_cover_iv));
        pickFromAlbum(add, picture("book-cover.jpg"));
        type(add.getWindow().getDecorView(), R.id.book_name_et, "色彩静物范本");
        type(add.getWindow().getDecorView(), R.id.book_price_et, "68");
        type(add.getWindow().getDecorView(), R.id.book_desc_et, "经典静物临摹");
        type(add.getWindow().getDecorView(), R.id.book_buy_et, "http://shop.example/book/1");
        // Choosing type item 1 shows 色彩 on screen and is stored as category "2", as checked below.
        click(add.findViewById(R.id.book_type_tv));
        chooseItem(1);
        click(add.findViewById(R.id.book_level_tv));
        chooseItem(0);
        assertEquals("色彩", text(add, R.id.book_type_tv));
        click(add.findViewById(R.id.confrim_tv));
        settle();
        assertEquals("添加成功", latestToast());
        // A successful add closes the book screen.
        assertTrue(add.isFinishing());
        JsonObject stored = rows("books", "uid", id(teacher)).get(0);
        assertEquals("2", stored.get("category").getAsString());
        // The cover is uploaded and can be found in the store under the key saved as pic.
        assertNotNull(BackendServer.store().file(stored.get("pic").getAsString()));
        ViewGroup books = (ViewGroup) page.findViewById(R.id.book_list_ll);
        assertEquals("色彩静物范本", text(books.getChildAt(0), R.id.book_name_tv));
        // The page shows the price as ￥68元 for a stored 68.
        assertEquals("￥68元", text(books.getChildAt(0), R.id.book_price_tv));

        // Tapping a book opens the same activity in edit mode, filled from the stored book.
        click(books.getChildAt(0));
        AddOrEditBookActivity edit = (AddOrEditBookActivity) startNext(main);
        assertEquals("色彩静物范本", text(edit, R.id.book_name_et));
        type(edit.getWindow().getDecorView(), R.id.book_name_et, "色彩静物范本(第二版)");
        click(edit.findViewById(R.id.confrim_tv));
        settle();
        assertEquals("修改成功", latestToast());
        assertEquals("色彩静物范本(第二版)", text(books.getChildAt(0), R.id.book_name_tv));
        assertEquals("色彩静物范本(第二版)", rows("books").get(0).get("name").getAsString());

        // A long press then delete removes the book from the page and from the table.
        longClick(books.getChildAt(0));
        click(openDialog().findViewById(R.id.delete_tv));
        settle();
        assertEquals("删除成功", latestToast());
        assertEquals(0, books.getChildCount());
        assertTrue(rows("books").isEmpty());
    }

    @Test
    public void aVisitorViewsATeachersBookWithoutEditingIt() throws Exception {
        JsonObject teacher = user("13900000054", "周老师", TEACHER);
        // A book added through the API with category 3, level 2 and an empty url.
        call("POST", "book/add", "uid", id(teacher), "name", "速写人物", "pic", "book-key", "fee", "45", "category", "3",
                "level", "2", "url", "", "desc", "人物速写入门");
        logIn(user("13800000054", "小红", STUDENT));

        // The teacher's public page is opened with the teacher passed as the TeacherBean extra.
        TeacherCenterActivity center = start(TeacherCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                        .putExtra("TeacherBean", simpleUser(teacher)));
        ViewGroup books = (ViewGroup) center.findViewById(R.id.book_list_ll);
        assertEquals("速写人物", text(books.getChildAt(0), R.id.book_name_tv));
        // For this book the buy button on the visitor's page is disabled.
        assertFalse(books.getChildAt(0).findViewById(R.id.do_buy_btn).isEnabled());
        click(books.getChildAt(0));
        AddOrEditBookActivity view = (AddOrEditBookActivity) startNext(center);
        assertEquals("速写人物", text(view, R.id.book_name_et));
        // Stored category 3 is shown by name, 速写.
        assertEquals("速写", text(view, R.id.book_type_tv));
        // A visitor gets the book screen read-only: fields disabled, and both the confirm button
        // and the url row hidden.
        assertFalse(view.findViewById(R.id.book_name_et).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.confrim_tv).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.url_layout).getVisibility());
    }
}
