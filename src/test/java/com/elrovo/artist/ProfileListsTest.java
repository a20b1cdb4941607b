/*
 * Checks the fan, followed, favourites and answered-works lists against the in-process backend.
 * Data is set up with `call` requests or backend helpers. Each screen is started with a "Vuid"
 * extra naming whose lists to show. Lists load asynchronously, so tests wait on row counts before
 * acting. A row action is confirmed by polling the backend tables through `rows(table, column,
 * value)`.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rowTexts;
import static com.elrovo.artist.Fixtures.rowWith;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.simpleUser;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.ProfileFixtures.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.CircleApi;
import backend.ReviewApi;
import backend.Store;

import com.elrovo.activitys.TeacherCenterActivity;
import com.elrovo.activitys.TeacherCommentedActivity;
import com.elrovo.activitys.UserCollectActivity;
import com.elrovo.activitys.UserFansActivity;
import com.elrovo.activitys.UserFollowedActivity;
import com.elrovo.artist.customview.ExceptionView;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The lists of a user's fans, followed users and favourites (UserFansActivity,
 * UserFollowedActivity, UserCollectActivity with its two tabs) and of the works a teacher has
 * answered (TeacherCommentedActivity).
 */
public class ProfileListsTest extends AppTestBase {

    /**
     * Three fresh users per test; only `me` is logged in, so follow actions from the screens are
     * made as `me`.
     */
    private JsonObject me;
    private JsonObject fan;
    private JsonObject teacher;

    @Before
    public void users() throws Exception {
        me = user("13900000021", "小明", STUDENT);
        fan = user("13900000022", "小林", STUDENT);
        teacher = user("13900000023", "王老师", TEACHER);
        logIn(me);
    }

    /**
     * "Vuid" is the user whose list the screen loads; passing `me` gives the own-list variant.
     */
    private static Intent intent(Class<?> screen, String vuid) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Vuid", vuid);
    }

    private static ListView list(android.app.Activity screen, int id) {
        // Rows live in the ListView inside the pull-to-refresh wrapper, not in the wrapper itself.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** A critique work of the user, as their app sends it (review/create with an uploaded picture). */
    private static JsonObject work(JsonObject owner, String text) throws Exception {
        // nanoTime keeps each picture key distinct, so two works made in one test never share a
        // file.
        String key = "pic-" + System.nanoTime();
        synchronized (BackendServer.store()) {
            BackendServer.store().putFile(key, new byte[] {1, 2, 3});
        }
        // Sent as the owner's app would send it, referring to the picture already stored under
        // `key`.
        call("POST", "review/create", "uid", id(owner), "tag", "1", "pic", key, "text", text, "ybean", "0",
                "invite", "", "mark", "0", "ratio", "1");
        List<JsonObject> works = ReviewApi.reviews(BackendServer.store());
        // Takes the last listed review as the one just created.
        return works.get(works.size() - 1);
    }

    @Test
    public void myFansAndTheOnesIFollow() throws Exception {
        // The fan and the teacher follow `me`, and `me` follows the teacher, so `me` has two fans
        // and one followed user.
        call("POST", "follow/do", "uid", id(fan), "fuid", id(me), "act", "1");
        call("POST", "follow/do", "uid", id(teacher), "fuid", id(me), "act", "1");
        call("POST", "follow/do", "uid", id(me), "fuid", id(teacher), "act", "1");

        // the Me page's "fans": both fans, with follow buttons on my own list
        UserFansActivity fans = start(UserFansActivity.class, intent(UserFansActivity.class, id(me)));
        ListView fanList = list(fans, R.id.follow_refresh_view);
        waitUntil(() -> rowCount(fanList) == 2);
        assertEquals("我的粉丝", text(fans, R.id.title_tv));
        View finRow = rowWith(fanList, "小林");
        TextView follow = finRow.findViewById(R.id.follow_tv);
        // A fan not yet followed back offers follow; the teacher, already followed, offers cancel.
        assertEquals(fans.getString(R.string.follow), follow.getText().toString());
        assertEquals(fans.getString(R.string.cancel_follow),
                ((TextView) rowWith(fanList, "王老师").findViewById(R.id.follow_tv)).getText().toString());

        // following a fan back
        click(follow);
        // Following the fan back adds a second follow row for `me`, and the button flips to
        // cancel.
        waitUntil(() -> rows("follows", "uid", id(me)).size() == 2);
        assertEquals(fans.getString(R.string.cancel_follow), follow.getText().toString());

        // the Me page's "followed": both, and taking one back
        UserFollowedActivity followed = start(UserFollowedActivity.class, intent(UserFollowedActivity.class, id(me)));
        ListView followedList = list(followed, R.id.follow_refresh_view);
        waitUntil(() -> rowCount(followedList) == 2);
        click(rowWith(followedList, "王老师").findViewById(R.id.follow_tv));
        // Unfollowing the teacher leaves one row, and its "fuid" must be the fan.
        waitUntil(() -> rows("follows", "uid", id(me)).size() == 1);
        assertEquals(id(fan), Store.text(rows("follows", "uid", id(me)).get(0), "fuid"));
        // the row made again (as it scrolls back into view) still shows the follow taken back
        assertEquals(followed.getString(R.string.follow),
                ((TextView) rowWith(followedList, "王老师").findViewById(R.id.follow_tv)).getText().toString());
    }

    @Test
    public void anotherUsersFansHaveNoFollowButtons() throws Exception {
        // With `me` following the teacher, the teacher's fan list has exactly one row: `me`.
        call("POST", "follow/do", "uid", id(me), "fuid", id(teacher), "act", "1");
        // a visitor opens them from the teacher's home page
        TeacherCenterActivity center = start(TeacherCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeacherCenterActivity.class).putExtra("TeacherBean", simpleUser(teacher)));
        click(center.findViewById(R.id.fans_view));
        // startNext launches the activity the fans button asked for, carrying the teacher's Vuid.
        UserFansActivity fans = (UserFansActivity) startNext(center);
        ListView fanList = list(fans, R.id.follow_refresh_view);
        waitUntil(() -> rowCount(fanList) == 1);
        assertEquals("TA的粉丝", text(fans, R.id.title_tv));
        // On someone else's fan list, the follow button is hidden.
        assertFalse(visible(rowWith(fanList, "小明").findViewById(R.id.follow_tv)));
    }

    @Test
    public void favouriteCritiqueWorksAndTopicWorks() throws Exception {
        JsonObject work = work(fan, "石膏像练习");
        // One favourite of each kind: a critique work here and a topic artwork below, each on its
        // own tab.
        call("POST", "review/fav", "uid", id(me), "id", id(work));
        JsonObject art = CircleApi.postWork(BackendServer.store(), id(teacher), "101", "写生一幅", "art-1");
        call("POST", "artwork/favorite", "uid", id(me), "id", id(art));

        UserCollectActivity collect = start(UserCollectActivity.class, intent(UserCollectActivity.class, id(me)));
        ListView critiques = list(collect, R.id.photo_refresh_view);
        waitUntil(() -> rowCount(critiques) == 1);
        assertTrue(rowTexts(critiques).get(0).contains("石膏像练习"));

        // liking it from the list
        View zang = rowWith(critiques, "石膏像练习").findViewById(R.id.zang_tv);
        click(zang);
        // The favourited work is the only review, so it sits at index 0.
        waitUntil(() -> ReviewApi.reviews(BackendServer.store()).get(0).getAsJsonArray("likes").size() == 1);

        // the topic works tab
        click(collect, R.id.huati_touch_view);
        // The topic tab uses a waterfall list whose rows live in the inner AdapterView.
        AdapterView<?> topics = ((PullToRefreshFallsListView) collect.findViewById(R.id.falls_list_view)).getRefreshableView();
        waitUntil(() -> rowCount(topics) == 1);
        assertTrue(collect.findViewById(R.id.huati).isSelected());
        assertTrue(rowTexts(topics).get(0).contains("写生一幅"));

        // taking the favourite back
        View row = Fixtures.row(topics, 0);
        assertEquals("已收藏", ((TextView) row.findViewById(R.id.collect_tv)).getText().toString());
        click(row.findViewById(R.id.collect_view));
        // Taking the favourite back removes the row in artwork_favs.
        waitUntil(() -> rows("artwork_favs", "uid", id(me)).isEmpty());
    }

    @Test
    public void leavingBeforeTheTopicWorksArriveIsNoCrash() {
        // Built with a controller rather than start so the test can destroy the activity itself.
        ActivityController<UserCollectActivity> collect = Robolectric
                .buildActivity(UserCollectActivity.class, intent(UserCollectActivity.class, id(me))).setup();
        // Lets the first tab's load finish before the topic tab is requested.
        settle();
        // the backend answers only after the screen is gone
        synchronized (BackendServer.store()) {
            click(collect.get(), R.id.huati_touch_view);
            collect.pause().stop().destroy();
        }
        // Delivers the late answer to the destroyed screen; the test passes if nothing throws.
        settle();
    }

    @Test
    public void noFavouritesShowsTheEmptyNote() {
        UserCollectActivity collect = start(UserCollectActivity.class, intent(UserCollectActivity.class, id(me)));
        ExceptionView empty = collect.findViewById(R.id.exception_view);
        waitUntil(() -> AppTestBase.texts(empty).contains("还没有收藏考评作品"));
        assertTrue(visible(empty));
    }

    @Test
    public void worksATeacherHasAnswered() throws Exception {
        JsonObject answered = work(fan, "色彩静物");
        work(me, "没人点评的作品");
        // Only the fan's work gets a teacher reply; the work by `me` has none.
        call("POST", "review/reply/do", "uid", id(teacher), "id", id(answered), "m", "0", "val", "色调偏灰", "len", "0");

        TeacherCommentedActivity screen = start(TeacherCommentedActivity.class,
                intent(TeacherCommentedActivity.class, id(teacher)));
        ListView works = list(screen, R.id.photo_refresh_view);
        // Only the replied work is listed for the teacher, so the count is 1.
        waitUntil(() -> rowCount(works) == 1);
        assertEquals("已点评作品", text(screen, R.id.title_tv));
        String row = rowTexts(works).get(0);
        assertTrue(row, row.contains("色彩静物") && row.contains("小林"));
        // The row's comment count is 1, the single reply given above.
        assertEquals("1", ((TextView) Fixtures.row(works, 0).findViewById(R.id.comment_tv)).getText().toString());
    }
}
