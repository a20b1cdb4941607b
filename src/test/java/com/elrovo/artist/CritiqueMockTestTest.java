package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.id;
import static com.elrovo.artist.CritiqueFixtures.logIn;
import static com.elrovo.artist.CritiqueFixtures.scoredWork;
import static com.elrovo.artist.CritiqueFixtures.stored;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.CritiquePublicFeedTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;

import com.elrovo.activitys.MockTestDetailActivity;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.fragment.MockTestFragment;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** K2: the mock-test works by province, score band and tag, and a work's detail. */
public class CritiqueMockTestTest extends AppTestBase {

    @Test
    public void listFiltersByProvinceAndScoreBand() throws Exception {
        JsonObject hangzhou = student("13800000011", "杭州小王", "杭州市");
        JsonObject beijing = student("13800000012", "北京小李", "北京市");
        scoredWork(hangzhou, "1", "石膏像", 92);
        scoredWork(hangzhou, "2", "静物色彩", 75);
        scoredWork(beijing, "1", "人物头像", 85);
        work(beijing, "1", "还没打分", 1);
        work(beijing, "3", "只求点评", 0);
        logIn(student("13800000013", "旁观者", "上海市"));
        MainActivity main = start(MainActivity.class);
        assertEquals("newest first", scores(85, 75, 92), scores(main));

        // 分数 99-90 (the review tab's two pages share some view ids: tap within the mock-test page)
        View page = page(main);
        tap(page, R.id.filter_tv);
        assertEquals(View.VISIBLE, page.findViewById(R.id.photo_filter_layout).getVisibility());
        tap(page, R.id.s99_90_btn);
        tap(page, R.id.confrim_btn);
        assertEquals(scores(92), scores(main));
        assertEquals("(99-90)\n全部", ((TextView) page.findViewById(R.id.filter_tv)).getText().toString());

        // back to all scores, then only 北京市 (the dialog lists 全国 first)
        tap(page, R.id.filter_tv);
        tap(page, R.id.all_score_btn);
        tap(page, R.id.confrim_btn);
        tap(page, R.id.title_tv);
        AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(provinces.isShowing());
        shadowOf(provinces).clickOnItem(1);
        settle();
        assertEquals("北京市", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(scores(85), scores(main));
    }

    @Test
    public void ownerSeesTheScoreSheetAndDeletesTheWork() throws Exception {
        JsonObject me = student("13800000014", "小周", "杭州市");
        JsonObject work = scoredWork(me, "1", "石膏几何体", 93, "明暗交界线", "透视");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        MockTestDetailActivity detail = openFirst(main);
        assertEquals("小周", text(detail, R.id.user_name_tv));
        // the own, not yet seen score opens its sheet: score, how many it beat, the chart
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("93", ((TextView) sheet.findViewById(R.id.score_tv)).getText().toString());
        assertEquals("0%", ((TextView) sheet.findViewById(R.id.beat_tv)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_tv).getVisibility());
        assertEquals(1, stored(work).get("read").getAsInt());
        sheet.findViewById(R.id.close_iv).performClick();

        // more → delete
        click(detail, R.id.more_iv);
        Dialog options = ShadowDialog.getLatestDialog();
        View delete = options.findViewById(R.id.delete_photo);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        settle();
        assertEquals("作品删除成功", latestToast());
        assertNull(stored(work));
        assertTrue(detail.isFinishing());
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
        assertEquals(1, stored(work).get("visit").getAsInt());

        click(detail, R.id.a_zang_tv);
        assertEquals("1", text(detail, R.id.a_zang_tv));
        assertEquals(1, stored(work).getAsJsonArray("likes").size());

        click(detail, R.id.more_iv);
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, options.findViewById(R.id.delete_photo).getVisibility());
        options.findViewById(R.id.download_image).performClick();
        settle();
        assertEquals("开始下载", latestToast());

        click(detail, R.id.more_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_photo).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_view).performClick();
        settle();
        assertEquals("分享成功", latestToast());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() throws Exception {
        JsonObject painter = student("13800000017", "多产", "杭州市");
        synchronized (BackendServer.store()) {
            BackendServer.store().user(id(painter)).addProperty("ybean", "1000");
        }
        for (int i = 0; i < 21; i++) {
            scoredWork(painter, "1", "第" + i + "张", 70 + i);
        }
        logIn(student("13800000018", "翻页的人", "杭州市"));
        MainActivity main = start(MainActivity.class);
        PullToRefreshGridView grid = (PullToRefreshGridView) page(main).findViewById(R.id.comment_list_view);
        assertEquals(20, grid.getRefreshableView().getAdapter().getCount());
        // what reaching the grid's end does
        grid.startLoading();
        settle();
        assertEquals(21, grid.getRefreshableView().getAdapter().getCount());
        grid.onPullUpRefreshComplete();
        grid.startLoading();
        settle();
        assertEquals("没有更多了", latestToast());
    }

    /** Taps the first work of the mock-test grid and starts the detail it asks for. */
    static MockTestDetailActivity openFirst(MainActivity main) throws Exception {
        GridView grid = grid(main);
        assertTrue("the grid shows no work", grid.getChildCount() > 0);
        assertTrue(grid.getChildAt(0).performClick());
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(1, next.getIntExtra("DataType", -1));
        assertEquals(0, next.getIntExtra("Position", -1));
        return (MockTestDetailActivity) startNext(main);
    }

    /** The mock-test page (the review tab's first page). */
    static View page(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("KaoPingFragment")
                .getChildFragmentManager().getFragments()) {
            if (page instanceof MockTestFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no mock-test page");
    }

    static GridView grid(MainActivity main) {
        return ((PullToRefreshGridView) page(main).findViewById(R.id.comment_list_view)).getRefreshableView();
    }

    private static List<Integer> scores(MainActivity main) {
        List<Integer> out = new ArrayList<Integer>();
        GridView grid = grid(main);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            out.add(Integer.parseInt(((CommentPhotoBean.Data.List) grid.getAdapter().getItem(i)).score));
        }
        return out;
    }

    private static List<Integer> scores(int... scores) {
        List<Integer> out = new ArrayList<Integer>();
        for (int score : scores) {
            out.add(score);
        }
        return out;
    }

    static void click(android.app.Activity screen, int id) {
        assertTrue(screen.getResources().getResourceEntryName(id), screen.findViewById(id).performClick());
        settle();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
