/*
 * Robolectric tests of ExcellentStudioActivity, which has a recommended-studios grid and an
 * all-studios list filtered by province, and ExcellentStudentActivity, which ranks students by
 * scored mock tests. Users, follow relations (through "follow/do") and scores (through
 * DiscoverHomeTest.scoredMockTest) are seeded before a viewer logs in. Each test clicks follow
 * buttons and checks the label against the backend's follows(), then checks which activity a row
 * or cell starts.
 */
package com.elrovo.artist;

import static com.elrovo.artist.DiscoverFixtures.cell;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.follows;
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

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elrovo.activitys.ExcellentStudentActivity;
import com.elrovo.activitys.ExcellentStudioActivity;
import com.elrovo.activitys.OrganizationCenterActivity;
import com.elrovo.activitys.UserCenterActivity;
import com.elrovo.activitys.UserMockTestActivity;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Finding studios (recommended, or by province) and top students: follow, open. */
public class DiscoverStudiosTest extends AppTestBase {

    @Test
    public void findsStudiosRecommendedAndByProvince() throws Exception {
        JsonObject qingteng = user("13600000001", "青藤画室", "美术培训机构", 2, "北京市 北京市");
        JsonObject xihu = user("13600000002", "西湖画室", "美术培训机构", 2, "浙江省 杭州市");
        JsonObject donghai = user("13600000003", "东海画室", "美术培训机构", 2, "浙江省 宁波市");
        JsonObject me = user("13600000004", "小周", "高三", 0, "浙江省 杭州市");
        JsonObject fan = user("13600000005", "小吴", "高二", 0, "上海市 上海市");
        // These follows leave the three studios with 2, 1 and 0 followers; the viewer follows only
        // qingteng so far.
        call("POST", "follow/do", "uid", id(fan), "fuid", id(qingteng), "act", "1");
        call("POST", "follow/do", "uid", id(me), "fuid", id(qingteng), "act", "1");
        call("POST", "follow/do", "uid", id(fan), "fuid", id(xihu), "act", "1");
        logIn(me);

        ExcellentStudioActivity screen = start(ExcellentStudioActivity.class);
        View root = screen.getWindow().getDecorView();
        GridView recommended = ((PullToRefreshGridView) root.findViewById(R.id.refresh_grid_view)).getRefreshableView();
        // The expected order qingteng, xihu, donghai matches those follower counts, 2, 1, 0.
        assertEquals(Arrays.asList("青藤画室", "西湖画室", "东海画室"), Arrays.asList(
                text(row(recommended, 0), R.id.teacher_name_tv), text(row(recommended, 1), R.id.teacher_name_tv),
                text(row(recommended, 2), R.id.teacher_name_tv)));
        View donghaiCard = row(recommended, 2);
        donghaiCard.findViewById(R.id.action_tv).performClick();
        settle();
        assertTrue(follows(me, donghai));
        // The label changes on the same card view that was clicked, after settle() has let the
        // follow reach the backend.
        assertEquals("取消关注", text(donghaiCard, R.id.action_tv));

        // All studios: without a position the user's own province (from the profile) is taken.
        root.findViewById(R.id.all_studio_tab).performClick();
        settle();
        ListView all = ((PullToRefreshListView) root.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // No province was chosen yet, so the list uses the viewer's profile province, and qingteng
        // (in 北京市) is left out.
        assertEquals("浙江省", text(root, R.id.province_tv));
        // Each row's texts are joined: xihu shows 关注 because the viewer does not follow it, and
        // donghai shows 取消关注 after the follow above.
        assertEquals(Arrays.asList("关注 西湖画室 浙江省 杭州市", "取消关注 东海画室 浙江省 宁波市"), rowTexts(all));
        // The province taken for the list is also stored in the application singleton in this
        // form.
        assertEquals("330000:浙江省", YKApplication.getInstance().getUserStudioCity());

        // Another province from the chooser (全国 first, then the provinces).
        root.findViewById(R.id.province_touch_view).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the chooser is 全国, so item 1 is the first province, 北京市 here.
        shadowOf(chooser).clickOnItem(1);
        settle();
        assertEquals("北京市", text(root, R.id.province_tv));
        // qingteng shows 取消关注 because the viewer followed it in the seed.
        assertEquals(Arrays.asList("取消关注 青藤画室 北京市 北京市"), rowTexts(all));

        row(all, 0).performClick();
        Intent page = nextStarted(screen);
        assertEquals(OrganizationCenterActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void topStudentsShowTheirWorksAndCanBeFollowed() throws Exception {
        JsonObject li = user("13600000011", "小李", "高三", 0, "浙江省 杭州市");
        JsonObject chen = user("13600000012", "小陈", "高二", 0, "北京市 北京市");
        // This student has no scored work and must not be listed.
        user("13600000013", "小孙", "高三", 0, "北京市 北京市");
        JsonObject me = user("13600000014", "小周", "高三", 0, "浙江省 杭州市");
        // Scores are chen 80, and li 88 and 95.
        DiscoverHomeTest.scoredMockTest(chen, "chen-work-1", 80);
        DiscoverHomeTest.scoredMockTest(li, "li-work-1", 88);
        DiscoverHomeTest.scoredMockTest(li, "li-work-2", 95);
        logIn(me);

        ExcellentStudentActivity screen = start(ExcellentStudentActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("画霸", text(root, R.id.title_tv));
        ListView students = ((PullToRefreshListView) root.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // Only students with a scored work, the best score first; 小孙 has none.
        assertEquals(Arrays.asList("+ 关注 小李 (高三) 浙江省 杭州市", "+ 关注 小陈 (高二) 北京市 北京市"), rowTexts(students));

        View chenRow = row(students, 1);
        // The same button toggles: the first click follows and shows 已关注, and the second unfollows
        // in the backend.
        chenRow.findViewById(R.id.follow_tv).performClick();
        settle();
        assertTrue(follows(me, chen));
        assertEquals("已关注", text(chenRow, R.id.follow_tv));
        chenRow.findViewById(R.id.follow_tv).performClick();
        settle();
        assertFalse(follows(me, chen));

        RecyclerView works = (RecyclerView) row(students, 0).findViewById(R.id.child_horization_rv);
        // The top row's strip holds both of li's scored works.
        assertEquals(2, works.getAdapter().getItemCount());
        cell(works, 0).performClick();
        Intent mockTests = nextStarted(screen);
        assertEquals(UserMockTestActivity.class.getName(), mockTests.getComponent().getClassName());
        // A work cell opens the student's mock tests by the student's id, with IsOther set for a
        // viewer who is not that student.
        assertEquals(id(li), mockTests.getStringExtra("VuId"));
        assertTrue(mockTests.getBooleanExtra("IsOther", false));

        row(students, 0).performClick();
        // A click on the row itself, outside its buttons and strip, opens the user's page.
        assertEquals(UserCenterActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
