/*
 * Robolectric tests of screens that list one user's works, plus the high-score grid.
 * MyMockTestPhotoActivity is reached through CritiquePublishTest.openOwnWorks.
 * UserMockTestActivity and UserPublicCommentActivity are started directly with another user's id.
 * TrophyActivity shows the high-score grid. Works are seeded through CritiqueFixtures, and whether
 * a score counts as seen is set by calling review/mystat before the screen loads. The private
 * helpers read a PullToRefreshGridView's inner grid and a tag bar as "name count" strings.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.scoredWork;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.CritiquePublishTest.card;
import static com.elrovo.artist.CritiquePublishTest.openOwnWorks;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrovo.activitys.MockTestDetailActivity;
import com.elrovo.activitys.MyMockTestPhotoActivity;
import com.elrovo.activitys.TrophyActivity;
import com.elrovo.activitys.UserMockTestActivity;
import com.elrovo.activitys.UserPublicCommentActivity;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.customview.CommentCardView;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The own mock tests, a user's mock tests and critique works, and the week's high scores. */
public class CritiqueOwnWorksTest extends AppTestBase {

    @Test
    public void ownMockTestsShowTheirStateAndOpenTheDetail() throws Exception {
        JsonObject me = student("13800000061", "小琪", "杭州市");
        JsonObject seen = scoredWork(me, "1", "看过分数的", 88);
        // The owner's review/mystat call on this work marks its score as seen, so its card later
        // shows the score without the mask.
        call("GET", "review/mystat", "uid", id(me), "id", id(seen));
        scoredWork(me, "2", "刚出分数的", 79);
        work(me, "3", "等待打分的", 1);
        logIn(me);
        MainActivity main = start(MainActivity.class);
        MyMockTestPhotoActivity mine = openOwnWorks(main);
        assertEquals("我的作品", text(mine, R.id.title_tv));

        // Cards run newest first: index 0 is the unscored work, 1 the fresh 79, and 2 the seen 88.
        CommentCardView waiting = card(mine, 0);
        // Statu 0 is the waiting state, whose label reads "等待点评".
        assertEquals(0, waiting.getStatu());
        assertEquals("等待点评", text(waiting, R.id.statu_text_tv));
        // a new score stays under the mask until it has been seen
        CommentCardView fresh = card(mine, 1);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.low_black_view).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.score_tv).getVisibility());
        CommentCardView read = card(mine, 2);
        assertEquals(View.GONE, read.findViewById(R.id.low_black_view).getVisibility());
        // A seen score is shown on the card itself.
        assertEquals("88", text(read, R.id.score_tv));

        assertTrue(read.performClick());
        Intent next = shadowOf(mine).peekNextStartedActivity();
        // The own list opens the detail with DataType 0, and Position is the tapped card's index,
        // 2.
        assertEquals(0, next.getIntExtra("DataType", -1));
        assertEquals(2, next.getIntExtra("Position", -1));
        MockTestDetailActivity detail = (MockTestDetailActivity) startNext(mine);
        assertEquals("小琪", text(detail, R.id.user_name_tv));
    }

    @Test
    public void anotherUsersMockTestsByTagAndCritiqueWorks() throws Exception {
        JsonObject other = student("13800000062", "大卫", "北京市");
        scoredWork(other, "1", "素描一", 81);
        scoredWork(other, "1", "素描二", 84);
        work(other, "2", "色彩一", 1);
        work(other, "3", "速写求点评", 0);
        logIn(student("13800000063", "访客", "杭州市"));

        // This screen reads VuId and IsOther, while the critique screen below reads Vuid and
        // Is_Other; each is spelled as its screen expects.
        UserMockTestActivity mocks = start(UserMockTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMockTestActivity.class).putExtra("VuId", id(other))
                        .putExtra("IsOther", true));
        assertEquals("TA的模拟考", text(mocks, R.id.title_tv));
        LinearLayout tags = (LinearLayout) mocks.findViewById(R.id.photo_tag_ll);
        // "全部" counts all three mock tests, and tag "1" is shown as 素描 with two works and tag "2"
        // as 色彩 with one; the mark-0 work is not counted.
        assertEquals(Arrays.asList("全部 3", "素描 2", "色彩 1"), tags(tags));
        assertEquals(3, rowCount(grid(mocks, R.id.photo_grid_refresh_view)));
        // Child 1 is the 素描 tag, which leaves its two works.
        assertTrue(tags.getChildAt(1).performClick());
        settle();
        assertEquals(2, rowCount(grid(mocks, R.id.photo_grid_refresh_view)));

        UserPublicCommentActivity critiques = start(UserPublicCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserPublicCommentActivity.class).putExtra("Vuid", id(other))
                        .putExtra("Is_Other", true));
        assertEquals("TA的大众评作品", text(critiques, R.id.title_tv));
        ListView works = ((PullToRefreshListView) critiques.findViewById(R.id.photo_refresh_view)).getRefreshableView();
        // Only the mark-0 work is listed as a critique work; the three mock tests stay out.
        assertEquals(1, rowCount(works));
        View work = row(works, 0);
        assertEquals("速写求点评", text(work, R.id.photo_desc_tv));
        assertEquals("大卫", text(work, R.id.user_name_tv));
    }

    @Test
    public void weeklyHighScoresBestFirst() throws Exception {
        JsonObject a = student("13800000064", "甲", "杭州市");
        JsonObject b = student("13800000065", "乙", "上海市");
        scoredWork(a, "1", "高分", 96);
        scoredWork(b, "2", "中分", 82);
        // The scores come from two users and two tags; the unscored work on the next line must not
        // appear.
        scoredWork(b, "1", "更高分", 98);
        work(a, "1", "没分数", 1);
        logIn(student("13800000066", "丙", "杭州市"));
        TrophyActivity trophy = start(TrophyActivity.class);
        assertEquals("高分作品", text(trophy, R.id.title_tv));
        GridView grid = grid(trophy, R.id.trophy_refresh_view);
        List<String> scores = new ArrayList<String>();
        for (int i = 0; i < rowCount(grid); i++) {
            scores.add(((CommentPhotoBean.Data.List) grid.getAdapter().getItem(i)).score);
        }
        // The grid orders by score, highest first, whatever the owner or tag: 98, 96, 82.
        assertEquals(Arrays.asList("98", "96", "82"), scores);
        View first = row(grid, 0);
        assertEquals("98", text(first, R.id.score_tv));
        assertTrue(first.performClick());
        MockTestDetailActivity detail = (MockTestDetailActivity) startNext(trophy);
        // Details opened from the high-score grid carry DataType 2, and 98 belongs to 乙.
        assertEquals(2, detail.getIntent().getIntExtra("DataType", -1));
        assertEquals("乙", text(detail, R.id.user_name_tv));
    }

    private static GridView grid(android.app.Activity screen, int id) {
        // Returns the inner grid of the PullToRefreshGridView with the given id, for rowCount and
        // the adapter.
        return ((PullToRefreshGridView) screen.findViewById(id)).getRefreshableView();
    }

    /** The tag bar as "name count". */
    private static List<String> tags(LinearLayout bar) {
        // Each child of the bar holds a name_tv and a numb_tv, joined with one space, for example
        // "素描 2".
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            out.add(text(bar.getChildAt(i), R.id.name_tv) + " " + text(bar.getChildAt(i), R.id.numb_tv));
        }
        return out;
    }
}
