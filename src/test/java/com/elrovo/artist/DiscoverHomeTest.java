/*
 * Tests of the discover home, the StudyDiscoverFragment that discoverPage opens inside
 * MainActivity's discover tab. Data is seeded through backend calls and ReviewApi. The page's
 * pull-to-refresh list holds five section rows, each with a horizontal RecyclerView strip whose
 * cells are made with DiscoverFixtures.cell. Clicks are checked by the intent they start, read
 * with nextStarted after forgetStarted. Other tests cover banner paging on the main looper clock,
 * an empty backend, and tearing the screen down while the backend store is held.
 */
package com.elrovo.artist;

import static com.elrovo.artist.DiscoverFixtures.cell;
import static com.elrovo.artist.DiscoverFixtures.discoverPage;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.forgetStarted;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.nextStarted;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;
import backend.ReviewApi;

import com.elrovo.activitys.RecommendTeacherActivity;
import com.elrovo.activitys.TeacherPhotoActivity;
import com.elrovo.activitys.TrophyActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.artist.fragment.StudyDiscoverFragment;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discover home: banners, the sections (high scores, exhibitions, teachers, studios) and where they lead. */
public class DiscoverHomeTest extends AppTestBase {

    /** A student's mock test, scored by the backend's markers. */
    static void scoredMockTest(JsonObject student, String pic, int score) throws Exception {
        // Posts a review for the student and then marks the newest stored review with the given
        // score; calls to this helper must not interleave with other review posts.
        call("POST", "review/create", "uid", id(student), "tag", "1", "pic", pic, "text", "", "ybean", "0",
                "mark", "1");
        List<JsonObject> works = ReviewApi.reviews(BackendServer.store());
        // The last element of reviews() is taken as the one just posted, so the score lands on
        // this pic's review.
        ReviewApi.mark(BackendServer.store(), works.get(works.size() - 1).get("id").getAsString(), score);
    }

    /** The horizontal strip of a section row of the discover list. */
    private static RecyclerView strip(ListView sections, int position) {
        // Each section row carries its own horizontal strip under the same view id.
        return (RecyclerView) row(sections, position).findViewById(R.id.child_horization_rv);
    }

    @Test
    public void showsBannersAndSectionsThatLeadOn() throws Exception {
        // One user or work feeds each section: the teacher's and studio's works, the student's
        // scored mock test, and the teacher and studio themselves as recommendations.
        JsonObject teacher = user("13900000001", "王老师", "画室老师", 1, "浙江省 杭州市");
        JsonObject studio = user("13900000002", "青藤画室", "美术培训机构", 2, "北京市 北京市");
        JsonObject student = user("13900000003", "小李", "高三", 0, "浙江省 宁波市");
        call("POST", "tzone/works/do", "uid", id(teacher), "pic", "teacher-work-1", "ratio", "1.333", "text", "石膏像写生");
        call("POST", "tzone/works/do", "uid", id(studio), "pic", "studio-work-1", "ratio", "0.75", "text", "学生作品");
        scoredMockTest(student, "mock-work-1", 92);

        MainActivity main = start(MainActivity.class);
        StudyDiscoverFragment page = discoverPage(main, 0, StudyDiscoverFragment.class);
        View root = page.getView();

        ListView sections = ((PullToRefreshListView) root.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // The five rows are checked by title in a fixed order, and each strip must hold exactly
        // one cell from the seed above.
        assertEquals(5, rowCount(sections));
        String[] titles = {"高分优作", "老师作品展", "画室作品展", "推荐老师", "优秀画室"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(sections, i), R.id.item_title_tv));
            assertEquals(1, strip(sections, i).getAdapter().getItemCount());
        }
        // Strip 3 is the recommended teachers; the role is shown wrapped in parentheses.
        assertEquals("王老师", text(cell(strip(sections, 3), 0), R.id.user_name_tv));
        assertEquals("(画室老师)", text(cell(strip(sections, 3), 0), R.id.user_role_tv));
        assertEquals("青藤画室", text(cell(strip(sections, 4), 0), R.id.user_name_tv));

        // Each section's cells open its full list.
        forgetStarted(main);
        // Strip 0 (high scores) leads to TrophyActivity, the full list, not a single work.
        cell(strip(sections, 0), 0).performClick();
        assertEquals(TrophyActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        cell(strip(sections, 2), 0).performClick();
        Intent studioWorks = nextStarted(main);
        assertEquals(TeacherPhotoActivity.class.getName(), studioWorks.getComponent().getClassName());
        // The studios' works cell opens the exhibition with owner 2, the same code
        // DiscoverExhibitionTest uses for the studios' exhibition.
        assertEquals(2, studioWorks.getIntExtra("PhotoOwer", 0));
        cell(strip(sections, 3), 0).performClick();
        // A recommended teacher's cell opens the recommended-teachers list.
        assertEquals(RecommendTeacherActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The banners, and the first one opens its article.
        ViewPager banners = (ViewPager) root.findViewById(R.id.banner_pager);
        // Five banners are expected, though this test seeds none.
        assertEquals(5, banners.getAdapter().getCount());
        // The pager's first child view is clicked, and the article intent carries the page's
        // "WebSet", "Title" and "ShareContent" extras.
        banners.getChildAt(0).performClick();
        Intent article = nextStarted(main);
        assertEquals(WebSetContentActivty.class.getName(), article.getComponent().getClassName());
        assertEquals("http://v4.artapp.example/discover/news/detail?id=n1", article.getStringExtra("WebSet"));
        assertEquals("艺考资讯", article.getStringExtra("Title"));
        assertEquals("2025年美术联考时间安排公布", article.getStringExtra("ShareContent"));
    }

    @Test
    public void bannersTurnEveryFiveSecondsThroughAllOfThem() throws Exception {
        MainActivity main = start(MainActivity.class);
        StudyDiscoverFragment page = discoverPage(main, 0, StudyDiscoverFragment.class);
        ViewPager banners = (ViewPager) page.getView().findViewById(R.id.banner_pager);
        List<Integer> shown = new ArrayList<Integer>();
        // Samples the current page six times, 5 s apart on the main looper clock: 0, 1, 2, 3, 4,
        // then back to 0 after the fifth turn, so paging wraps after the last of five banners.
        for (int i = 0; i < 6; i++) {
            shown.add(banners.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 0), shown);
    }

    @Test
    public void anEmptyBackendShowsEmptySectionsAndTheShortcutsStillWork() throws Exception {
        MainActivity main = start(MainActivity.class);
        StudyDiscoverFragment page = discoverPage(main, 0, StudyDiscoverFragment.class);
        View root = page.getView();
        ListView sections = ((PullToRefreshListView) root.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // An empty store still gives five section rows; only their strips are empty.
        assertEquals(5, rowCount(sections));
        for (int i = 0; i < 5; i++) {
            assertEquals(0, strip(sections, i).getAdapter().getItemCount());
        }
        forgetStarted(main);
        // The three shortcut items must start their screens even with no section data; two targets
        // are compared by class name string.
        root.findViewById(R.id.find_teacher_item).performClick();
        assertEquals(RecommendTeacherActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        root.findViewById(R.id.find_studio_item).performClick();
        assertEquals("com.elrovo.activitys.ExcellentStudioActivity", nextStarted(main).getComponent().getClassName());
        root.findViewById(R.id.find_course_item).performClick();
        assertEquals("com.elrovo.activitys.SearchCourseActivity", nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheBannersArriveIsNoCrash() {
        // setup() takes the activity through create, start and resume before the discover tab is
        // opened.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // the backend answers only after the screen is gone
        synchronized (BackendServer.store()) {
            main.get().findViewById(R.id.main_discover_view).performClick();
            // Runs the main-looper tasks the discover click queued while the lock is still held.
            shadowOf(Looper.getMainLooper()).idle();
            main.pause().stop().destroy();
        }
        // No assertion follows: the test passes as long as letting the late answers reach the
        // destroyed screen throws nothing.
        settle();
    }
}
