/*
 * Robolectric tests of the teacher directory, the user search and a studio's invitations, run
 * against the backend that BackendServer holds. The @Before method stores users, works, replies
 * and follows through Fixtures and backend requests, then logs in 小周. Each test taps views and
 * calls settle() so the screen's requests finish. It then reads each row's texts through the
 * list's own adapter, and checks follows against the backend's follows table.
 */
package com.elrovo.artist;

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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackendServer;
import backend.ReviewApi;

import com.elrovo.activitys.RecommendTeacherActivity;
import com.elrovo.activitys.SearchUserActivity;
import com.elrovo.activitys.TeacherCenterActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The teachers directory by province and ranking, following, and searching users. */
public class DiscoverTeachersTest extends AppTestBase {

    /**
     * The student who is logged in; every follow button the tests read or tap acts as this user,
     * who starts out following only 张老师.
     */
    private JsonObject me;
    private JsonObject wang;
    private JsonObject li;
    private JsonObject zhang;

    /**
     * Three teachers: 李老师 (北京) has answered two works, 王老师 (杭州) one, 张老师 (宁波) none; two
     * students follow 张老师 and one follows 王老师.
     */
    @Before
    public void teachers() throws Exception {
        wang = user("13700000001", "王老师", "画室老师", 1, "浙江省 杭州市");
        li = user("13700000002", "李老师", "大学老师", 1, "北京市 北京市");
        zhang = user("13700000003", "张老师", "高中老师", 1, "浙江省 宁波市");
        me = user("13700000004", "小周", "高三", 0, "浙江省 杭州市");
        JsonObject other = user("13700000005", "小吴", "高二", 0, "上海市 上海市");
        // 小吴 posts two works, so the teachers have something to answer; the replies below give 李老师
        // 2 answered works, 王老师 1 and 张老师 0, the counts the 已点评 ranking shows.
        for (int i = 0; i < 2; i++) {
            call("POST", "review/create", "uid", id(other), "tag", "1", "pic", "work-" + i, "text", "", "ybean", "0",
                    "mark", "0");
        }
        List<JsonObject> works = ReviewApi.reviews(BackendServer.store());
        answer(li, works.get(0));
        answer(li, works.get(1));
        answer(wang, works.get(0));
        // These follows give 张老师 2 fans (小周, 小吴), 王老师 1 and 李老师 0, the fans ranking; only 张老师's
        // rows show 取消关注 for 小周.
        call("POST", "follow/do", "uid", id(me), "fuid", id(zhang), "act", "1");
        call("POST", "follow/do", "uid", id(other), "fuid", id(zhang), "act", "1");
        call("POST", "follow/do", "uid", id(other), "fuid", id(wang), "act", "1");
        // Logging in comes after the seeding, so each screen a test starts sees 小周 as the current
        // user.
        logIn(me);
    }

    /**
     * Sends a reply to the work as the teacher; only the reply's existence matters for the counts,
     * not its text.
     */
    private static void answer(JsonObject teacher, JsonObject work) throws Exception {
        call("POST", "review/reply/do", "uid", id(teacher), "id", work.get("id").getAsString(), "m", "0",
                "val", "构图不错，注意明暗");
    }

    @Test
    public void listsTeachersByProvinceAndRankingAndFollows() throws Exception {
        // The critique page opens the directory for its province.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendTeacherActivity.class)
                .putExtra("ProvinceId", "330000");
        RecommendTeacherActivity screen = start(RecommendTeacherActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        assertEquals("美术名师", text(root, R.id.title_tv));
        // With ProvinceId given, the grid holds only 王老师 and 张老师, both in 浙江省; 李老师 in 北京市 is left
        // out. Each shows 0 作品 because no teacher posted a work.
        GridView recommended = ((PullToRefreshGridView) root.findViewById(R.id.teacher_grid_view)).getRefreshableView();
        assertEquals(Arrays.asList("王老师 (画室老师) 浙江省 杭州市  0 作品 1 点评 关注",
                "张老师 (高中老师) 浙江省 宁波市  0 作品 0 点评 取消关注"),
                rowTexts(recommended));

        ListView ranked = ((PullToRefreshListView) root.findViewById(R.id.teacher_list_view)).getRefreshableView();
        // Switching to the fans ranking reloads the list, ordered by follower count from most to
        // fewest: 2, 1, 0.
        root.findViewById(R.id.fans_view).performClick();
        settle();
        assertEquals(Arrays.asList("取消关注 张老师 (高中老师) 粉丝: 2", "关注 王老师 (画室老师) 粉丝: 1", "关注 李老师 (大学老师) 粉丝: 0"),
                rowTexts(ranked));
        // The answered ranking orders the same three teachers by replies: 李老师 2, 王老师 1, 张老师 0.
        root.findViewById(R.id.comment_most_view).performClick();
        settle();
        assertEquals(Arrays.asList("关注 李老师 (大学老师) 已点评: 2", "关注 王老师 (画室老师) 已点评: 1", "取消关注 张老师 (高中老师) 已点评: 0"),
                rowTexts(ranked));

        // Follow 李老师 from his row, then stop following 张老师.
        View liRow = row(ranked, 0);
        // row() builds the view with the adapter's own getView, so its action button carries the
        // real listener; the tap changes the backend and the text of this same view.
        liRow.findViewById(R.id.action_tv).performClick();
        settle();
        assertTrue(follows(me, li));
        assertEquals("取消关注", text(liRow, R.id.action_tv));
        // The follow did not reorder the answered ranking, so 张老师 is still at index 2.
        View zhangRow = row(ranked, 2);
        zhangRow.findViewById(R.id.action_tv).performClick();
        settle();
        assertEquals(false, follows(me, zhang));
        assertEquals("关注", text(zhangRow, R.id.action_tv));

        // A row opens the teacher's page.
        liRow.performClick();
        // nextStarted takes the Intent off the activity's started list and fails if the row tap
        // started no screen.
        Intent page = nextStarted(screen);
        assertEquals(TeacherCenterActivity.class.getName(), page.getComponent().getClassName());

        // The follow still shows after switching to another ranking and back.
        root.findViewById(R.id.fans_view).performClick();
        settle();
        root.findViewById(R.id.comment_most_view).performClick();
        settle();
        // A fresh row view is built from the adapter's data after both reloads, so it shows the
        // follow as the backend reports it, not the earlier edited view.
        assertEquals("取消关注", text(row(ranked, 0), R.id.action_tv));
    }

    @Test
    public void searchesTeachersByNameOrPhone() throws Exception {
        // Started without ProvinceId; the search icon here opens SearchUserActivity.
        RecommendTeacherActivity directory = start(RecommendTeacherActivity.class);
        directory.findViewById(R.id.search_iv).performClick();
        Activity search = startNext(directory);
        assertTrue(search instanceof SearchUserActivity);
        View root = search.getWindow().getDecorView();
        ListView found = ((PullToRefreshListView) root.findViewById(R.id.teacher_refresh_view)).getRefreshableView();
        assertEquals("输入老师名称或手机号码", ((EditText) root.findViewById(R.id.search_content_et)).getHint().toString());
        // Before any query the list shows three rows, as many as the stored teachers.
        assertEquals(3, rowTexts(found).size());

        ((EditText) root.findViewById(R.id.search_content_et)).setText("王");
        root.findViewById(R.id.search_iv).performClick();
        settle();
        // A name fragment matches 王老师; search rows show the address instead of counts.
        assertEquals(Arrays.asList("关注 王老师 (画室老师) 浙江省 杭州市"), rowTexts(found));
        row(found, 0).findViewById(R.id.follow_tv).performClick();
        settle();
        assertTrue(follows(me, wang));
        // The row drawn again, as after scrolling away and back, still shows the follow.
        assertEquals("取消关注", text(row(found, 0), R.id.follow_tv));

        ((EditText) root.findViewById(R.id.search_content_et)).setText("13700000002");
        root.findViewById(R.id.search_iv).performClick();
        settle();
        // A full phone number matches 李老师 by the mobile field stored with him.
        assertEquals(Arrays.asList("关注 李老师 (大学老师) 北京市 北京市"), rowTexts(found));

        ((EditText) root.findViewById(R.id.search_content_et)).setText("赵");
        root.findViewById(R.id.search_iv).performClick();
        settle();
        // No user's name holds 赵, so the list is empty and the empty tip becomes visible.
        assertEquals(0, rowTexts(found).size());
        assertEquals("没有找到该老师", text(root, R.id.empty_content_tip_tv));
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_content_tip_tv).getVisibility());
    }

    @Test
    public void aStudioInvitesATeacherItFinds() throws Exception {
        // A studio (itr 2) is logged in instead of 小周; with SearchRole "1" the rows offer 邀请加入
        // instead of a follow button.
        JsonObject studio = user("13700000009", "青藤画室", "美术培训机构", 2, "北京市 北京市");
        logIn(studio);
        // The studio's teacher roster opens the search for teachers to invite.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class).putExtra("SearchRole", "1");
        SearchUserActivity search = start(SearchUserActivity.class, intent);
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.teacher_refresh_view)).getRefreshableView();
        // In this result list 李老师 is the second row, as the assertion below checks.
        View liRow = row(found, 1);
        assertEquals("李老师", text(liRow, R.id.teacher_name_tv));
        assertEquals("邀请加入", text(liRow, R.id.add_tv));
        liRow.findViewById(R.id.add_tv).performClick();
        settle();
        assertEquals("邀请成功", latestToast());
        // The row drawn again after the invitation shows it pending.
        assertEquals("状态未处理", text(row(found, 1), R.id.add_tv));

        // Searched again, the invitation is still pending.
        search.findViewById(R.id.search_iv).performClick();
        settle();
        // The search reloads the rows from the backend, so the pending state comes from the stored
        // invitation, and its button stays disabled.
        assertEquals("状态未处理", text(row(found, 1), R.id.add_tv));
        assertEquals(false, row(found, 1).findViewById(R.id.add_tv).isEnabled());
    }
}
