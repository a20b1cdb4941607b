/*
 * Checks MainActivity's bottom tabs for a student and for a teacher: which fragment tag is
 * current, which tab text takes the selected colour, and which red badges are shown. Each test
 * seeds backend data through fixtures or call, logs in, and only then starts MainActivity, so the
 * badges reflect the stored state at launch. Tab switches go through PeopleFixtures.tab and are
 * read back from mCurrentTag; the teacher test also checks the extra workbench tab and the page
 * the review pager opens on.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.answer;
import static com.elrovo.artist.CritiqueFixtures.scoredWork;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.teacher;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.PeopleFixtures.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The main screen's tabs (review, study, circles, me, workbench) and their unread badges. */
public class MainTabsTest extends AppTestBase {

    @Test
    public void studentSwitchesBetweenTheTabs() throws Exception {
        // A student starts on KaoPingFragment with the publish button shown, no workbench tab, and
        // the mock test sub-tab selected.
        logIn(student("13800000001", "小明", "杭州市"));
        MainActivity main = start(MainActivity.class);
        assertEquals("KaoPingFragment", main.mCurrentTag);
        assertEquals(View.VISIBLE, main.findViewById(R.id.publish_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_work_view).getVisibility());
        assertTrue(main.findViewById(R.id.mock_test_tv).isSelected());

        // The selected colour is read from resources, so the assertions follow the resource value
        // instead of a literal.
        int selected = main.getResources().getColor(R.color.main_tab_selected_color);
        // The switches go discover, circles, me and back to review; the last check asks that the
        // review fragment is actually visible, not only that its tag is current.
        tab(main, R.id.main_discover_view);
        assertEquals("ArtistStudyFragment", main.mCurrentTag);
        assertEquals(selected, ((TextView) main.findViewById(R.id.plaza_text_tv)).getCurrentTextColor());
        tab(main, R.id.message_view);
        assertEquals("ArtistPlaceFragment", main.mCurrentTag);
        assertEquals(selected, ((TextView) main.findViewById(R.id.message_text_tv)).getCurrentTextColor());
        tab(main, R.id.self_view);
        assertEquals("SelfFragment", main.mCurrentTag);
        tab(main, R.id.request_comment_view);
        assertEquals("KaoPingFragment", main.mCurrentTag);
        assertEquals(selected, ((TextView) main.findViewById(R.id.comment_text_tv)).getCurrentTextColor());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("KaoPingFragment").isVisible());
    }

    @Test
    public void studentSeesTheBadgesOfAScoreAndOfAnAnswer() throws Exception {
        JsonObject me = student("13800000002", "小红", "杭州市");
        JsonObject teacher = teacher("13900000001", "王老师", "杭州市");
        // One work with a score of 86 and a second, unscored work (score 0) that the teacher
        // answers, giving one source for each kind of badge.
        scoredWork(me, "1", "静物素描", 86, "构图");
        answer(teacher, work(me, "2", "色彩写生", 0), "色调再统一一些");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        // a score raises the review badge and the mock test's own-works dot; an answer the me badge
        assertEquals(View.VISIBLE, main.findViewById(R.id.comment_red_point_iv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mock_test_red_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_red_point_iv).getVisibility());
        // The workbench badge belongs to the teacher-only tab, so a student never sees it, even
        // with data present.
        assertEquals(View.GONE, main.findViewById(R.id.work_red_point_iv).getVisibility());
        // the me tab clears its badge when opened
        tab(main, R.id.self_view);
        assertEquals(View.GONE, main.findViewById(R.id.user_red_point_iv).getVisibility());
    }

    @Test
    public void teacherGetsTheWorkbenchTabAndItsBadge() throws Exception {
        JsonObject student = student("13800000003", "小刚", "杭州市");
        JsonObject teacher = teacher("13900000002", "李老师", "杭州市");
        // A review request that names the teacher in invite, which is what the teacher's workbench
        // badge checks for after login.
        call("POST", "review/create", "uid", id(student), "tag", "1", "pic", "p1", "text", "请李老师看看", "ybean", "0",
                "invite", id(teacher), "mark", "0", "ratio", "1");
        logIn(teacher);
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_work_view).getVisibility());
        // INVISIBLE rather than GONE keeps the publish button's layout space for teachers.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.publish_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.work_red_point_iv).getVisibility());
        // The same request gives the teacher no review-tab badge.
        assertEquals(View.GONE, main.findViewById(R.id.comment_red_point_iv).getVisibility());
        // teachers open the review tab on the public critique page
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.public_comment_tv).isSelected());
        tab(main, R.id.self_view);
        // A teacher's me tab is TeacherFragment, not the student's SelfFragment.
        assertEquals("TeacherFragment", main.mCurrentTag);
    }
}
