/*
 * Seeds the backend with students, a teacher and their works, logs in as a fourth account, opens
 * MainActivity and switches to the public critique page. The checks read the page's list adapter,
 * not the drawn screen. feed collects the text of every work item and sorts it. texts sorts the
 * expected values the same way, so comparisons ignore the order of works sent within one second.
 * Every record is created before start, so the page's first load already sees it. Filter changes
 * reload the list asynchronously, which is why each filter step waits on waitUntil before
 * asserting.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.answer;
import static com.elrovo.artist.CritiqueFixtures.follow;
import static com.elrovo.artist.CritiqueFixtures.page;
import static com.elrovo.artist.CritiqueFixtures.scoredWork;
import static com.elrovo.artist.CritiqueFixtures.stored;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.tap;
import static com.elrovo.artist.CritiqueFixtures.teacher;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.follows;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovo.activitys.PhotoZanListActivity;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.fragment.PublicCommentFragment;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The public critique feed with its filters, likes, likers, excellent student and recommended teachers. */
public class CritiquePublicFeedTest extends AppTestBase {

    @Test
    public void feedShowsTheWorksAndFiltersThemByAnswerState() throws Exception {
        JsonObject ana = student("13800000021", "安娜", "杭州市");
        JsonObject bo = student("13800000022", "博文", "北京市");
        JsonObject teacher = teacher("13900000021", "赵老师", "杭州市");
        // Ana's first work gets a teacher's answer, so it is the only answered work of the three,
        // and the 已点评 filter later leaves just this one.
        answer(teacher, work(ana, "1", "请老师指点构图", 0), "注意前后关系");
        // Bo's work goes straight to the backend with a 20-bean bounty, no invited teacher and
        // mark 0; the 20 is checked on its row further down.
        call("POST", "review/create", "uid", id(bo), "tag", "2", "pic", "p-bo", "text", "色彩求点评", "ybean", "20",
                "invite", "", "mark", "0", "ratio", "1");
        // Ana's second work carries a score of 95, which puts her name in the student_name_tv
        // slot.
        scoredWork(ana, "3", "速写模考", 95);
        // The viewer is a fresh account that owns none of the three works.
        logIn(student("13800000023", "看客", "上海市"));
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.public_comment_tv);

        assertEquals(texts("色彩求点评", "速写模考", "请老师指点构图"), feed(main));
        // this week's best score makes the excellent student; the teachers' bar ends with 更多
        assertEquals("安娜", text(main, R.id.student_name_tv));
        LinearLayout teachers = (LinearLayout) main.findViewById(R.id.teacher_horizontal_view);
        // Only one teacher is seeded, so the bar has two children: that teacher's view and the
        // trailing 更多 at index 1.
        assertEquals(2, teachers.getChildCount());
        assertEquals("更多", ((TextView) teachers.getChildAt(1)).getText().toString());
        // the bounty shows on its row
        View bounty = row(main, "色彩求点评");
        assertEquals("20", text(bounty, R.id.yidou_numb_tv));

        View page = page(main, PublicCommentFragment.class);
        // A filter change has three taps in order: open the status panel, pick a state, then
        // confirm. Without the confirm the list is not reloaded.
        tap(page, R.id.photo_statu_tv);
        tap(page, R.id.commented_btn);
        tap(page, R.id.confrim_btn);
        waitUntil(() -> feed(main).size() == 1);
        assertEquals(texts("请老师指点构图"), feed(main));
        // The status label now holds the chosen state and a second value on two lines, exactly as
        // asserted.
        assertEquals("已点评\n全部", text(main, R.id.photo_statu_tv));
        tap(page, R.id.photo_statu_tv);
        tap(page, R.id.un_comment_btn);
        tap(page, R.id.confrim_btn);
        // The unanswered filter leaves Bo's bounty work and Ana's scored work, which has no
        // teacher's answer.
        waitUntil(() -> feed(main).size() == 2);
        assertEquals(texts("色彩求点评", "速写模考"), feed(main));
    }

    @Test
    public void aLikeShowsAtOnceAndTheLikersListShowsWhoLiked() throws Exception {
        JsonObject owner = student("13800000024", "陈晨", "杭州市");
        JsonObject work = work(owner, "1", "素描头像", 0);
        JsonObject fan = student("13800000025", "粉丝甲", "杭州市");
        // The fan's like is stored before anyone logs in, so the work starts with one like.
        call("POST", "review/like", "uid", id(fan), "id", id(work));
        JsonObject me = student("13800000026", "林林", "杭州市");
        // Because the viewer follows the fan, the fan's row in the likers list later reads 取消关注.
        follow(me, fan);
        logIn(me);
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.public_comment_tv);

        TextView like = (TextView) row(main, "素描头像").findViewById(R.id.zang_tv);
        assertEquals("赞", like.getText().toString());
        // The label turns to 已赞 before settle runs, so the row updates without waiting for the
        // server. The stored count is checked only after settle.
        assertTrue(like.performClick());
        assertEquals("已赞", like.getText().toString());
        settle();
        // Two likes: the fan's seeded like plus the viewer's.
        assertEquals(2, stored(work).getAsJsonArray("likes").size());
        // row builds a fresh view from the adapter item, so this view shows the item's liked
        // state. Tapping it again gives a toast instead of a third like.
        assertTrue(row(main, "素描头像").findViewById(R.id.zang_tv).performClick());
        assertEquals("已经赞过了", latestToast());

        // the likers, as the feed's 更多 bubble opens them: latest first, with the follow state
        PhotoZanListActivity likers = start(PhotoZanListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoZanListActivity.class).putExtra("PhotoId", id(work)));
        assertEquals("谁赞了该作品", text(likers, R.id.title_tv));
        ListView list = ((PullToRefreshListView) likers.findViewById(R.id.follow_refresh_view)).getRefreshableView();
        assertEquals(2, rowCount(list));
        assertEquals("林林", text(Fixtures.row(list, 0), R.id.teacher_name_tv));
        View second = Fixtures.row(list, 1);
        assertEquals("粉丝甲", text(second, R.id.teacher_name_tv));
        assertEquals("取消关注", text(second, R.id.follow_tv));

        // unfollowing the liker here, then following again
        TextView followTV = (TextView) second.findViewById(R.id.follow_tv);
        // Each tap flips the follow state. The test waits for the label to change and then checks
        // the stored relation through follows.
        assertTrue(followTV.performClick());
        waitUntil(() -> "关注".equals(followTV.getText().toString()));
        assertFalse(follows(me, fan));
        assertTrue(followTV.performClick());
        waitUntil(() -> "取消关注".equals(followTV.getText().toString()));
        assertTrue(follows(me, fan));
    }

    /** The texts of the feed's works, sorted (works sent within the same second have no fixed order). */
    private static List<String> feed(MainActivity main) {
        ListAdapter adapter = list(main).getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only work items count; any other item type in the adapter is skipped.
            if (item instanceof CommentPhotoBean.Data.List) {
                out.add(((CommentPhotoBean.Data.List) item).text);
            }
        }
        Collections.sort(out);
        return out;
    }

    /** A row of the feed as the list draws it, found by the work's text. */
    static View row(MainActivity main, String text) {
        ListView list = list(main);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CommentPhotoBean.Data.List && text.equals(((CommentPhotoBean.Data.List) item).text)) {
                // getView with a null convertView inflates a new row bound to the item, not the
                // view on screen. Clicks on it still run the adapter's listeners.
                return adapter.getView(i, null, list);
            }
        }
        // The failure message lists the sorted feed, so a missing text shows what was there
        // instead.
        throw new AssertionError("no row " + text + " in " + feed(main));
    }

    private static ListView list(MainActivity main) {
        // The public page wraps its ListView in a pull-to-refresh view; feed and row both read
        // through this.
        return ((PullToRefreshListView) main.findViewById(R.id.public_comment_refresh_view)).getRefreshableView();
    }

    private static List<String> texts(String... texts) {
        List<String> out = new ArrayList<String>();
        for (String text : texts) {
            out.add(text);
        }
        // Sorting the expected values matches the sort in feed, so assertEquals compares contents
        // regardless of order.
        Collections.sort(out);
        return out;
    }
}
