/*
 * Robolectric tests of the mock-test page inside MainActivity's review tab and of
 * MockTestDetailActivity. Works are seeded through CritiqueFixtures: scoredWork posts with mark 1
 * and then scores the work through ReviewApi.mark, while work() with mark 1 leaves an unscored
 * mock test. Some tests also edit stored rows directly under the store's lock, then make the page
 * ask the backend again. The grid helper finds the grid inside the MockTestFragment page, and
 * openFirst taps its first work and checks the DataType and Position extras before starting the
 * detail. scores reads the adapter's CommentPhotoBean items rather than the views.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.deleteFromMore;
import static com.elrovo.artist.CritiqueFixtures.page;
import static com.elrovo.artist.CritiqueFixtures.scoredWork;
import static com.elrovo.artist.CritiqueFixtures.stored;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.tap;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.Fixtures.beans;
import static com.elrovo.artist.Fixtures.chooseItem;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import backend.BackendServer;

import com.elrovo.activitys.MockTestDetailActivity;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.fragment.MockTestFragment;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mock-test works by province, score band and tag, and a work's detail. */
public class CritiqueMockTestTest extends AppTestBase {

    /**
     * Covers the grid's order, the visit label, the score-band filter and the province dialog.
     */
    @Test
    public void listFiltersByProvinceAndScoreBand() throws Exception {
        JsonObject hangzhou = student("13800000011", "杭州小王", "杭州市");
        JsonObject beijing = student("13800000012", "北京小李", "北京市");
        scoredWork(hangzhou, "1", "石膏像", 92);
        scoredWork(hangzhou, "2", "静物色彩", 75);
        JsonObject portrait = scoredWork(beijing, "1", "人物头像", 85);
        synchronized (BackendServer.store()) {
            // Setting visit to 25000 directly on the stored row makes the first row's count label
            // read "25k"; the first row is the newest scored work, portrait.
            BackendServer.store().find("reviews", "id", id(portrait)).addProperty("visit", 25000);
        }
        work(beijing, "1", "还没打分", 1);
        work(beijing, "3", "只求点评", 0);
        logIn(student("13800000013", "旁观者", "上海市"));
        MainActivity main = start(MainActivity.class);
        // Only the three scored works appear, newest first: 85 was added last, then 75, then 92.
        // The unscored mark-1 work and the mark-0 work are both absent.
        assertEquals("newest first", Arrays.asList(85, 75, 92), scores(main));
        assertEquals("25k", text(grid(main).getChildAt(0), R.id.review_count_tv));

        // 分数 99-90 (the review tab's two pages share some view ids: tap within the mock-test page)
        View page = page(main, MockTestFragment.class);
        // filter_tv opens photo_filter_layout; a band button followed by confrim_btn applies the
        // filter.
        tap(page, R.id.filter_tv);
        assertEquals(View.VISIBLE, page.findViewById(R.id.photo_filter_layout).getVisibility());
        tap(page, R.id.s99_90_btn);
        tap(page, R.id.confrim_btn);
        // Of 92, 75 and 85, only 92 falls in 99-90.
        assertEquals(Arrays.asList(92), scores(main));
        // The label shows the band in parentheses, with "全部" on a second line.
        assertEquals("(99-90)\n全部", text(page, R.id.filter_tv));

        // back to all scores, then only 北京市 (the dialog lists 全国 first)
        tap(page, R.id.filter_tv);
        // Resetting to all scores first means the province filter is checked alone: 北京市 then
        // leaves only the Beijing work scored 85.
        tap(page, R.id.all_score_btn);
        tap(page, R.id.confrim_btn);
        tap(page, R.id.title_tv);
        chooseItem(1);
        settle();
        assertEquals("北京市", text(page, R.id.title_tv));
        assertEquals(Arrays.asList(85), scores(main));
    }

    @Test
    public void ownerSeesTheScoreSheetAndDeletesTheWork() throws Exception {
        JsonObject me = student("13800000014", "小周", "杭州市");
        // The trailing strings are the weak points passed through to ReviewApi.mark.
        JsonObject work = scoredWork(me, "1", "石膏几何体", 93, "明暗交界线", "透视");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        MockTestDetailActivity detail = openFirst(main);
        assertEquals("小周", text(detail, R.id.user_name_tv));
        // the own, not yet seen score opens its sheet: score, how many it beat, the chart
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("93", text(sheet, R.id.score_tv));
        // With no other scored work in the store, the sheet shows "0%".
        assertEquals("0%", text(sheet, R.id.beat_tv));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_tv).getVisibility());
        // Opening the own detail sets the stored read flag to 1.
        assertEquals(1, stored(work).get("read").getAsInt());
        sheet.findViewById(R.id.close_iv).performClick();

        deleteFromMore(detail, work);
        // deleteFromMore has already checked the toast, the store and the detail finishing; the
        // main grid must then hold no rows.
        assertEquals("the work leaves the grid", 0, rowCount(grid(main)));
    }

    @Test
    public void visitorLikesDownloadsAndSharesAWork() throws Exception {
        JsonObject owner = student("13800000015", "小吴", "杭州市");
        JsonObject work = scoredWork(owner, "2", "水粉静物", 81, "色彩关系");
        logIn(student("13800000016", "小郑", "杭州市"));
        MainActivity main = start(MainActivity.class);
        MockTestDetailActivity detail = openFirst(main);
        assertEquals("小吴", text(detail, R.id.user_name_tv));
        assertEquals("色彩关系", text(detail, R.id.a_item_1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.a_layout).getVisibility());
        assertNull("a visitor's view opens no score sheet", ShadowDialog.getLatestDialog());
        // A single open by a visitor raises the stored visit count from 0 to 1.
        assertEquals(1, stored(work).get("visit").getAsInt());

        tap(detail, R.id.a_zang_tv);
        // One tap adds one entry to the stored likes and shows the count, "1", on the same view.
        assertEquals("1", text(detail, R.id.a_zang_tv));
        assertEquals(1, stored(work).getAsJsonArray("likes").size());

        tap(detail, R.id.more_iv);
        Dialog options = latestDialog();
        // The more menu hides delete from anyone but the owner.
        assertEquals(View.GONE, options.findViewById(R.id.delete_photo).getVisibility());
        options.findViewById(R.id.download_image).performClick();
        settle();
        assertEquals("开始下载", latestToast());

        tap(detail, R.id.more_iv);
        // Each tap shows a new dialog, so latestDialog() is read again: share_photo opens the
        // share dialog, and weixin_view inside it shares.
        latestDialog().findViewById(R.id.share_photo).performClick();
        settle();
        latestDialog().findViewById(R.id.weixin_view).performClick();
        settle();
        assertEquals("分享成功", latestToast());
    }

    @Test
    public void aWorkWhoseOwnerIsGoneStillOpens() throws Exception {
        JsonObject orphan = scoredWork(student("13800000019", "已注销", "杭州市"), "1", "素描", 88);
        logIn(student("13800000020", "小钱", "杭州市"));
        MainActivity main = start(MainActivity.class);
        // the owner's account goes, then the grid asks again (the public feed keeps the work it drew)
        synchronized (BackendServer.store()) {
            // Pointing uid at "gone" leaves the work with no matching user.
            BackendServer.store().find("reviews", "id", id(orphan)).addProperty("uid", "gone");
        }
        View page = page(main, MockTestFragment.class);
        tap(page, R.id.filter_tv);
        // Confirming the filter unchanged makes the grid load again, so it picks up the edited
        // row.
        tap(page, R.id.confrim_btn);
        MockTestDetailActivity detail = openFirst(main);
        // With no owner found, the name shows empty instead of failing.
        assertEquals("", text(detail, R.id.user_name_tv));
        // A visitor opens the score sheet only by tapping score_tv; the score still reads 88.
        tap(detail, R.id.score_tv);
        assertEquals("88", text(latestDialog(), R.id.score_tv));
        tap(detail, R.id.more_iv);
        assertEquals(View.GONE, latestDialog().findViewById(R.id.delete_photo).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() throws Exception {
        JsonObject painter = student("13800000017", "多产", "杭州市");
        beans(painter, "1000");
        // 21 works are one more than the first page of 20 holds, so exactly one further load adds
        // a row.
        for (int i = 0; i < 21; i++) {
            scoredWork(painter, "1", "第" + i + "张", 70 + i);
        }
        logIn(student("13800000018", "翻页的人", "杭州市"));
        MainActivity main = start(MainActivity.class);
        PullToRefreshGridView grid = (PullToRefreshGridView) page(main, MockTestFragment.class)
                .findViewById(R.id.comment_list_view);
        assertEquals(20, rowCount(grid.getRefreshableView()));
        // what reaching the grid's end does
        grid.startLoading();
        settle();
        assertEquals(21, rowCount(grid.getRefreshableView()));
        // The grid's loading state is marked complete before the next load is asked for.
        grid.onPullUpRefreshComplete();
        grid.startLoading();
        settle();
        // The third request brings no rows, and the page reports that there are no more.
        assertEquals("没有更多了", latestToast());
    }

    /** Taps the first work of the mock-test grid and starts the detail it asks for. */
    static MockTestDetailActivity openFirst(MainActivity main) throws Exception {
        GridView grid = grid(main);
        assertTrue("the grid shows no work", grid.getChildCount() > 0);
        assertTrue(grid.getChildAt(0).performClick());
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertNotNull(next);
        // The mock-test grid opens details with DataType 1; the own-works list uses 0 and the
        // high-score grid uses 2.
        assertEquals(1, next.getIntExtra("DataType", -1));
        assertEquals(0, next.getIntExtra("Position", -1));
        return (MockTestDetailActivity) startNext(main);
    }

    /**
     * Looks the grid up within the MockTestFragment page, because the public page shares the
     * comment_list_view id.
     */
    static GridView grid(MainActivity main) {
        return ((PullToRefreshGridView) page(main, MockTestFragment.class).findViewById(R.id.comment_list_view))
                .getRefreshableView();
    }

    private static List<Integer> scores(MainActivity main) {
        List<Integer> out = new ArrayList<Integer>();
        GridView grid = grid(main);
        for (int i = 0; i < rowCount(grid); i++) {
            // The score string is parsed as an int, so this helper only suits lists that hold
            // scored works; an empty or missing score would throw.
            out.add(Integer.parseInt(((CommentPhotoBean.Data.List) grid.getAdapter().getItem(i)).score));
        }
        return out;
    }
}
