/*
 * Seeds three users and two courses before each test, logs in as the student and drives
 * SearchCourseActivity. The screen's province filter and keyword search decide which course rows
 * show. Booking goes through a dialog that book fills and submits. The result is checked twice: by
 * toast and button state on screen, and by the course_orders table read straight from the backend
 * store. The courses are added before the screen starts, so its first load includes them. The test
 * that needs another viewer logs in again before starting the screen.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.nextStarted;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowTexts;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;
import backend.DiscoverApi;

import com.elrovo.activitys.CourseDetailActivity;
import com.elrovo.activitys.DisplayCourseDetailActivity;
import com.elrovo.activitys.SearchCourseActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Finding courses by keyword and province, and booking one from the list or its detail page. */
public class DiscoverCoursesTest extends AppTestBase {

    private JsonObject teacher;
    private JsonObject studio;
    private JsonObject me;

    @Before
    public void courses() throws Exception {
        // The teacher and the student share the 浙江省 region while the studio is in 北京市. That is why
        // the default, province-filtered list shows only the teacher's course.
        teacher = user("13500000001", "王老师", "画室老师", 1, "浙江省 杭州市");
        studio = user("13500000002", "青藤画室", "美术培训机构", 2, "北京市 北京市");
        me = user("13500000003", "小周", "高三", 0, "浙江省 杭州市");
        // The fields sent here reappear in the row text, for example num 2 as 名额： 2 and fee 2000
        // as ￥2000.
        call("POST", "course/add", "uid", id(teacher), "name", "素描基础班", "fee", "2000", "num", "2", "time", "每周六上午",
                "obj", "高一高二", "desc", "从结构素描开始，打好造型基础。");
        call("POST", "course/add", "uid", id(studio), "name", "色彩提高班", "fee", "3500", "num", "20", "time", "暑期全天",
                "obj", "高三", "desc", "色彩静物与风景写生。");
        // The student is logged in last, so the screen's default province is 浙江省.
        logIn(me);
    }

    private static ListView courseList(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.refresh_list_view)).getRefreshableView();
    }

    private List<JsonObject> bookings() {
        // Reads the saved bookings from the backend store, independent of what the UI shows.
        return DiscoverApi.rows(BackendServer.store(), "course_orders");
    }

    /** Fills the booking dialog shown last and sends it. */
    private static Dialog book(String name, String phone, String address) {
        // Takes the latest dialog, so a click must have just opened the booking form. The
        // description is always 零基础. The form is returned so callers can check whether it closed.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.user_real_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.user_Phone_et)).setText(phone);
        ((EditText) form.findViewById(R.id.user_address_et)).setText(address);
        ((EditText) form.findViewById(R.id.user_desc_et)).setText("零基础");
        form.findViewById(R.id.commit_btn).performClick();
        settle();
        return form;
    }

    @Test
    public void findsTheCoursesOfMyProvinceAndBooksOneFromTheList() throws Exception {
        SearchCourseActivity screen = start(SearchCourseActivity.class);
        // Without a position the user's own province is taken.
        assertEquals("浙江省", text(screen.getWindow().getDecorView(), R.id.province_tv));
        // The row text joins name, fee, quota, audience, time, publisher, region and the 预约 button
        // label.
        assertEquals(Arrays.asList("素描基础班 ￥2000 名额： 2 对象： 高一高二 时间： 每周六上午 王老师 浙江省 杭州市 预约"),
                rowTexts(courseList(screen)));

        row(courseList(screen), 0).findViewById(R.id.do_report_btn).performClick();
        Dialog form = book("周小明", "13812345678", "杭州市西湖区文三路1号");
        assertEquals("预约成功", latestToast());
        assertFalse(form.isShowing());
        // One booking is stored, carrying the logged-in student's id and the name and phone typed
        // into the form.
        assertEquals(1, bookings().size());
        JsonObject booking = bookings().get(0);
        assertEquals(id(me), booking.get("uid").getAsString());
        assertEquals("周小明", booking.get("name").getAsString());
        assertEquals("13812345678", booking.get("tel").getAsString());
        View booked = row(courseList(screen), 0).findViewById(R.id.do_report_btn);
        // The list is rebuilt after booking, and the booked course's button is disabled.
        assertFalse(booked.isEnabled());

        // The row opens the visitor's detail page, which now shows the booking.
        row(courseList(screen), 0).performClick();
        Activity detail = startNext(screen);
        assertTrue(detail instanceof DisplayCourseDetailActivity);
        assertEquals("素描基础班", ((EditText) detail.findViewById(R.id.course_name_et)).getText().toString());
        // The visitor's detail page also shows the course as booked and disables its order button.
        assertEquals("已预约报名", text(detail.getWindow().getDecorView(), R.id.do_order_btn));
        assertFalse(detail.findViewById(R.id.do_order_btn).isEnabled());
    }

    @Test
    public void searchesAllProvincesAndBooksFromTheDetailPage() throws Exception {
        SearchCourseActivity screen = start(SearchCourseActivity.class);
        screen.findViewById(R.id.filter_layout).performClick();
        // Item 0 of the province dialog is 全国, which widens the list to both courses.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        settle();
        assertEquals("全国", text(screen.getWindow().getDecorView(), R.id.province_tv));
        assertEquals(2, rowTexts(courseList(screen)).size());
        ((EditText) screen.findViewById(R.id.search_content_et)).setText("青藤");
        screen.findViewById(R.id.search_iv).performClick();
        settle();
        List<String> rows = rowTexts(courseList(screen));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("色彩提高班 ￥3500"));

        row(courseList(screen), 0).performClick();
        Activity detail = startNext(screen);
        // The detail screen gets the publisher's id in its VUID extra.
        assertEquals(id(studio), detail.getIntent().getStringExtra("VUID"));
        assertEquals("免费预约", text(detail.getWindow().getDecorView(), R.id.do_order_btn));
        detail.findViewById(R.id.do_order_btn).performClick();
        // A wrong phone number is caught before anything is sent.
        Dialog form = book("周小明", "12345", "杭州市西湖区");
        assertEquals("手机号码格式错误", latestToast());
        assertTrue(form.isShowing());
        assertEquals(0, bookings().size());
        ((EditText) form.findViewById(R.id.user_Phone_et)).setText("13812345678");
        form.findViewById(R.id.commit_btn).performClick();
        settle();
        assertEquals("预约成功", latestToast());
        assertEquals(1, bookings().size());
        assertEquals(id(me), bookings().get(0).get("uid").getAsString());

        // The server takes one booking per student.
        detail.findViewById(R.id.do_order_btn).performClick();
        book("周小明", "13812345678", "杭州市西湖区");
        assertEquals("您已经预约过该课程", latestToast());
        assertEquals(1, bookings().size());
    }

    @Test
    public void ownCoursesOpenTheEditableDetail() throws Exception {
        // This logs in again as the teacher, replacing the student login from @Before.
        logIn(teacher);
        SearchCourseActivity screen = start(SearchCourseActivity.class);
        View own = row(courseList(screen), 0);
        // On the user's own course the booking button is INVISIBLE: hidden, but still taking its
        // space in the row.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.do_report_btn).getVisibility());
        own.performClick();
        Intent detail = nextStarted(screen);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The editable detail gets IsSelf set and the user's id under Vuid, a key spelled
        // differently from the VUID extra the visitor page reads.
        assertTrue(detail.getBooleanExtra("IsSelf", false));
        assertEquals(id(teacher), detail.getStringExtra("Vuid"));
    }
}
