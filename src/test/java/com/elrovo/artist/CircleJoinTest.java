/*
 * Tests joining and leaving circles from three places: the main screen's circles tab, the
 * all-circles screen and the hot-circles screen. It also checks that a guest gets a dialog and
 * joins nothing. Users, memberships and works are seeded straight into the backend store through
 * CircleFixtures. The app is then driven by clicks followed by settle. Membership is checked in
 * the backend with CircleApi.isMember or by reading the circle_subs table. Clicking message_view
 * on MainActivity opens the circles tab in each test that uses it.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CircleFixtures.CAFA;
import static com.elrovo.artist.CircleFixtures.SKETCH;
import static com.elrovo.artist.CircleFixtures.join;
import static com.elrovo.artist.CircleFixtures.post;
import static com.elrovo.artist.CircleFixtures.user;
import static com.elrovo.artist.Fixtures.childWith;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.CircleApi;

import com.elrovo.activitys.AllHotPlaceActivity;
import com.elrovo.activitys.AllPlaceActivity;
import com.elrovo.artist.bean.PlaceBean;
import com.elrovo.dialog.YKDialogActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The circles tab, all circles and hot circles: join and leave. */
@Config(qualifiers = "w360dp-h1400dp")
public class CircleJoinTest extends AppTestBase {

    @Test
    public void circlesTabShowsHotCirclesAndMyCirclesWithTheirNewWorks() throws Exception {
        JsonObject me = user("13900000001", "小林");
        JsonObject other = user("13900000002", "阿木");
        // The user is a member of the sketch circle, where another user then posts two works; my
        // row for that circle shows a count of 2.
        join(me, SKETCH);
        post(other, SKETCH, "石膏头像");
        post(other, SKETCH, "静物写生");
        logIn(me);

        MainActivity main = start(MainActivity.class);
        // message_view switches the main screen to the circles tab.
        click(main, R.id.message_view);
        settle();

        ListView list = ((PullToRefreshListView) main.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // the busiest circle leads the hot header
        assertEquals("素描", ((TextView) main.findViewById(R.id.hot_place_name_0_tv)).getText().toString());
        // Child 0 is not a circle row here, so my first circle is read from child 1.
        View row = list.getChildAt(1);
        assertEquals("素描", ((TextView) row.findViewById(R.id.place_name_tv)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.place_count_tv)).getText().toString());
        // For a logged-in user the button under my circles reads "follow more...".
        assertEquals("关注更多...", ((TextView) main.findViewById(R.id.login_btn)).getText().toString());

        click(row);
        // Clicking the row starts the circle screen with a serialized PlaceBean extra: the sketch
        // circle's id, and sub_s equal to 1 with one membership seeded.
        PlaceBean opened = (PlaceBean) org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("PlaceBean");
        assertEquals(SKETCH, opened.id);
        assertEquals(1, opened.sub_s);
    }

    @Test
    public void myCirclesLoadOnReturningFromLogIn() throws Exception {
        JsonObject me = user("13900000005", "小郑");
        join(me, SKETCH);
        // The main screen is built through a controller while no one is logged in, so it can later
        // be paused and resumed.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = screen.get();
        click(main, R.id.message_view);
        settle();

        logIn(me);
        // Logging in after the tab was shown, then pausing and resuming the activity, is enough
        // for my circles to load.
        screen.pause().resume();
        settle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.refresh_list_view)).getRefreshableView();
        assertTrue(texts(list.getChildAt(1)).contains("素描"));
    }

    @Test
    public void joinAndLeaveACircleFromAllCircles() throws Exception {
        JsonObject me = user("13900000003", "小周");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.message_view);
        settle();
        click(main, R.id.more_place_tv);
        // more_place_tv opens the all-circles screen.
        AllPlaceActivity all = (AllPlaceActivity) startNext(main);

        ListView groups = (ListView) all.findViewById(R.id.place_type_list_view);
        // Circles are grouped by type. Picking a group fills the second list once settled.
        click(childWith(groups, "院校"));
        settle();
        ListView circles = (ListView) all.findViewById(R.id.place_name_list_view);
        View cafa = childWith(circles, "中央美术学院");
        assertTrue(texts(cafa).contains("报考央美的同学在这里交流。"));

        // The same add icon toggles: the first click joins, with a success toast and a backend
        // membership, and the second click leaves.
        click(cafa.findViewById(R.id.add_place_iv));
        settle();
        assertEquals("加入成功", latestToast());
        assertTrue(CircleApi.isMember(BackendServer.store(), id(me), CAFA));

        click(cafa.findViewById(R.id.add_place_iv));
        settle();
        assertEquals("取消成功", latestToast());
        assertFalse(CircleApi.isMember(BackendServer.store(), id(me), CAFA));
    }

    @Test
    public void joinAHotCircleFromTheHotList() throws Exception {
        JsonObject me = user("13900000004", "小吴");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.message_view);
        settle();
        // hot_place_more opens the hot-circles list.
        click(main, R.id.hot_place_more);
        AllHotPlaceActivity hot = (AllHotPlaceActivity) startNext(main);

        ListView list = ((PullToRefreshListView) hot.findViewById(R.id.refresh_list_view)).getRefreshableView();
        View sketch = childWith(list, "素描");
        click(sketch.findViewById(R.id.join_place_iv));
        settle();
        assertEquals("加入成功", latestToast());
        assertTrue(CircleApi.isMember(BackendServer.store(), id(me), SKETCH));
    }

    @Test
    public void aGuestIsAskedToLogInAndJoinsNothing() throws Exception {
        // No logIn here, so the screen is used as a guest.
        AllHotPlaceActivity hot = start(AllHotPlaceActivity.class);
        ListView list = ((PullToRefreshListView) hot.findViewById(R.id.refresh_list_view)).getRefreshableView();
        click(childWith(list, "素描").findViewById(R.id.join_place_iv));
        settle();
        // The join click starts the dialog activity, and the subscriptions table stays empty.
        assertEquals(YKDialogActivity.class.getName(), nextScreen(hot));
        List<JsonObject> subs = Fixtures.rows("circle_subs");
        assertTrue(subs.isEmpty());
    }
}
