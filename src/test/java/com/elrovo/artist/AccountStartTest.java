/*
 * Covers what happens before login: the splash, YKInitService, the first-run guide and browsing as
 * a guest. Tests start a screen, then advance the paused main looper by hand (idleFor) so that
 * delayed steps run. They check started intents, the launches the backend recorded and the state
 * YKApplication keeps. A completed splash leaves the launch count at 2, one that is backed out of
 * leaves it at 1.
 */
package com.elrovo.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.BackendServer;

import com.elrovo.artist.service.YKInitService;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Start: the launch screen, the first-run guide and browsing as a guest. */
public class AccountStartTest extends AppTestBase {

    /** The splash reports the launch, starts YKInitService, then moves on to WelcomeLoginActivity. */
    @Test
    public void launchReportsStartsTheServiceThenShowsWelcomeLogin() {
        WelcomeActivity splash = start(WelcomeActivity.class);
        // The launch report is sent asynchronously, so the test waits until the backend has
        // recorded it.
        waitUntil(() -> !BackendServer.store().launches().isEmpty());

        List<JsonObject> launches = BackendServer.store().launches();
        assertEquals(1, launches.size());
        // The launch is reported with type "2".
        assertEquals("2", launches.get(0).get("type").getAsString());
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(YKInitService.class.getName(), service.getComponent().getClassName());

        // The splash moves on only after a delay; advancing the looper 3 seconds is what makes it
        // start the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Only a splash that hands over bumps the count, compare the 1 in the next test.
        assertEquals(2, YKApplication.getInstance().getLaunchTimes());
    }

    /** Back on the splash leaves the app; the login screen does not follow and the launch is not counted. */
    @Test
    public void backOnTheSplashLeavesTheApp() {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        // The screen is destroyed before its delay runs out, so the delayed step must find nothing
        // to start.
        splash.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertEquals(1, YKApplication.getInstance().getLaunchTimes());
    }

    /** YKInitService keeps the device's location and the province list for the pickers. */
    @Test
    public void initServiceKeepsLocationAndProvinces() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        // A GPS fix is simulated before the service starts, so it has a location to read.
        shadowOf(locations).simulateLocation(here);

        // Creates the service and sends one start command (flags 0, start id 1).
        Robolectric.buildService(YKInitService.class).create().startCommand(0, 1);
        // The province list loads asynchronously; the test waits until it is set.
        waitUntil(() -> YKApplication.getInstance().getProvinces() != null);

        // The first element of the kept location is the latitude, as a string.
        assertEquals("39.9", YKApplication.getInstance().getLastLocation()[0]);
        assertEquals("北京市", YKApplication.getInstance().getProvinces().get(0).name);
    }

    /** The first run shows three guide pages; the last one brings up the buttons; "随便逛逛" opens the main screen. */
    @Test
    public void guidePagesThenBrowseAsGuest() {
        WelcomeLoginActivity welcome = start(WelcomeLoginActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.guide_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // The buttons are INVISIBLE, not GONE, while the guide pages show.
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.login_layout).getVisibility());

        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        settle();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_layout).getVisibility());
        // On the last page the page indicator is removed entirely.
        assertEquals(View.GONE, welcome.findViewById(R.id.horizontal_indicator_ll).getVisibility());

        welcome.findViewById(R.id.walk_and_see_tv).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertFalse(YKApplication.getInstance().isLogin());
    }

    /** The guide shows once per version; the next start goes straight to the buttons. */
    @Test
    public void guideShowsOnlyOnTheFirstRunOfAVersion() {
        // A first start marks the guide as seen for this version; the second start skips it.
        start(WelcomeLoginActivity.class).finish();
        WelcomeLoginActivity again = start(WelcomeLoginActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.guide_view_pager).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.last_view).getVisibility());
    }
}
