/*
 * Opens MainActivity, moves to the 资讯 page through discoverPage, and checks the article lists' row
 * counts, row texts and the screens their rows open. Paging is driven by toLoadMore followed by
 * settle, which lets the next page arrive before counting. A row click is checked in one of two
 * ways. nextStarted only reads the started intent's extras. startNext actually launches the
 * screen, so its title and web view can be inspected. fetch then downloads the loaded page the way
 * the web view would, confirming the served HTML has the article's content.
 */
package com.elrovo.artist;

import static com.elrovo.artist.DiscoverFixtures.discoverPage;
import static com.elrovo.artist.Fixtures.forgetStarted;
import static com.elrovo.artist.Fixtures.nextStarted;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rowTexts;
import static com.elrovo.artist.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elrovo.activitys.BannerCardListActivity;
import com.elrovo.activitys.ScoreSearchActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.artist.fragment.StudyNewsFragment;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The articles of the 资讯 page: the latest, the three card lists, the score notices, an article page and its share. */
public class DiscoverArticlesTest extends AppTestBase {

    /**
     * The newest article's detail page. The first two tests both expect it, so the newest overall
     * article and the first news card are the same article.
     */
    private static final String NEWS_PAGE = "http://v4.artapp.example/discover/news/detail?id=n1";

    /**
     * The fragment and each list screen all use refresh_list_view, so these two helpers work on a
     * fragment view and on an activity's decor view alike.
     */
    private static PullToRefreshListView refresh(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.refresh_list_view);
    }

    private static ListView list(View root) {
        return refresh(root).getRefreshableView();
    }

    /** The page the web view shows, fetched as the web view would. */
    private static String fetch(String url) throws Exception {
        // A plain GET on the URL. try-with-resources closes the stream, and the body is decoded as
        // UTF-8 so Chinese headings compare correctly.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void latestArticlesLoadByPagesAndOpenTheirPage() throws Exception {
        MainActivity main = start(MainActivity.class);
        StudyNewsFragment page = discoverPage(main, R.id.news_tv, StudyNewsFragment.class);
        View root = page.getView();
        // 23 articles in all, 20 a page, the newest first.
        assertEquals(20, rowCount(list(root)));
        // A row's text joins the heat count and the title, newest first.
        assertEquals("热度:1200 2025年美术联考时间安排公布", rowTexts(list(root)).get(0));
        refresh(root).toLoadMore();
        settle();
        // 20 on the first page plus the remaining 3 after one load-more makes 23.
        assertEquals(23, rowCount(list(root)));

        // Clears starts recorded while the page opened, so nextStarted returns the intent from
        // this click.
        forgetStarted(main);
        row(list(root), 0).performClick();
        Intent article = nextStarted(main);
        assertEquals(WebSetContentActivty.class.getName(), article.getComponent().getClassName());
        assertEquals(NEWS_PAGE, article.getStringExtra("WebSet"));
        assertEquals("艺考资讯", article.getStringExtra("Title"));
        assertEquals("2025年美术联考时间安排公布", article.getStringExtra("ShareContent"));
    }

    @Test
    public void newsCardsPageOnAndAnArticleIsReadAndShared() throws Exception {
        MainActivity main = start(MainActivity.class);
        StudyNewsFragment page = discoverPage(main, R.id.news_tv, StudyNewsFragment.class);
        forgetStarted(main);
        page.getView().findViewById(R.id.artist_news_item).performClick();
        // The cards screen is started from main, so it is launched from main's recorded starts.
        Activity cards = startNext(main);
        assertTrue(cards instanceof BannerCardListActivity);
        View root = cards.getWindow().getDecorView();
        assertEquals("艺考资讯", text(root, R.id.title_tv));
        // 12 news articles, 10 a page.
        assertEquals(10, rowCount(list(root)));
        refresh(root).toLoadMore();
        settle();
        List<String> rows = rowTexts(list(root));
        // 10 on the first page plus 2 after loading more; index 11 is the last and oldest row.
        assertEquals(12, rows.size());
        assertEquals("热度:540 上海地区美术高考咨询会举办", rows.get(11));

        row(list(root), 0).performClick();
        Activity web = startNext(cards);
        View webRoot = web.getWindow().getDecorView();
        assertEquals("艺考资讯", text(webRoot, R.id.title_tv));
        // getLastLoadedUrl gives the URL handed to the web view; fetch then confirms that page's
        // heading.
        String loaded = shadowOf((WebView) webRoot.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(NEWS_PAGE, loaded);
        assertTrue(fetch(loaded).contains("<h1>2025年美术联考时间安排公布</h1>"));

        // The share panel shares the page to the chosen platform and closes.
        webRoot.findViewById(R.id.share_tv).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Choosing a platform performs the share and closes the panel, so isShowing turns false
        // after settle.
        panel.findViewById(R.id.qq_view).performClick();
        settle();
        assertFalse(panel.isShowing());
    }

    @Test
    public void dailyStudyAndScoreNoticesOpenTheirOwnPages() throws Exception {
        MainActivity main = start(MainActivity.class);
        StudyNewsFragment page = discoverPage(main, R.id.news_tv, StudyNewsFragment.class);
        forgetStarted(main);
        page.getView().findViewById(R.id.day_study_item).performClick();
        Activity study = startNext(main);
        assertEquals("每日一学", text(study.getWindow().getDecorView(), R.id.title_tv));
        // Four daily-study rows. Row 3 is the last, and its click opens the l4 detail page.
        assertEquals(4, rowCount(list(study.getWindow().getDecorView())));
        row(list(study.getWindow().getDecorView()), 3).performClick();
        // The click starts from the study screen, so its recorded starts are read, not main's.
        assertEquals("http://v4.artapp.example/discover/learn/detail?id=l4", nextStarted(study).getStringExtra("WebSet"));

        page.getView().findViewById(R.id.score_check_item).performClick();
        // The fragment's view stays usable, and this screen is started from main too.
        Activity scores = startNext(main);
        assertTrue(scores instanceof ScoreSearchActivity);
        View root = scores.getWindow().getDecorView();
        assertEquals("成绩查询", text(root, R.id.title_tv));
        List<String> rows = rowTexts(list(root));
        assertEquals(3, rows.size());
        // startsWith is used because the row's text goes on after the title; the message shows the
        // actual row on failure.
        assertTrue(rows.get(0), rows.get(0).startsWith("2025年北京市美术统考成绩查询 "));
        row(list(root), 1).performClick();
        Intent notice = nextStarted(scores);
        assertEquals("http://v4.artapp.example/discover/score/detail?id=s2", notice.getStringExtra("WebSet"));
        assertEquals("成绩查询", notice.getStringExtra("Title"));
        // Confirms the second row's notice page really serves the Zhejiang notice.
        assertTrue(fetch(notice.getStringExtra("WebSet")).contains("2025年浙江省美术统考成绩查询"));
    }
}
