package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import cn.smssdk.SMSSDK;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.elrovo.utils.PublishPhotoHelper;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What every screen test shares: the backend stand-in, started once and reset before each test,
 * no trace of earlier tests in what the JVM keeps, and ways to let the app's requests answer on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    /**
     * Robolectric destroys no screen at the end of a test, and the JVM keeps EventBus's default bus
     * and the SMS and chat stand-ins for every test: each test starts with a new default bus (the
     * activities of earlier tests stay registered on the old one and would run every event posted),
     * with no SMS handlers of earlier sign-up and bind screens (they would hear each code checked),
     * and with no conversations or blacklists in the chat stand-in, nobody logged in to chat (user
     * ids start again at every backend reset).
     */
    @Before
    public void forgetEarlierTests() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The publish queue is a singleton holding the application and the task in flight.
        Field publisher = PublishPhotoHelper.class.getDeclaredField("instance");
        publisher.setAccessible(true);
        publisher.set(null, null);
        empty(SMSSDK.class, null, "HANDLERS");
        empty(EMChatManager.class, EMChatManager.getInstance(), "store");
        empty(EMContactManager.class, EMContactManager.getInstance(), "blackLists");
        EMChatManager.getInstance().logout();
    }

    /** Empties the collection or map kept in a private field of the object (null: a static field). */
    private static void empty(Class<?> type, Object owner, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        Object kept = f.get(owner);
        synchronized (kept) {
            if (kept instanceof Map) {
                ((Map<?, ?>) kept).clear();
            } else {
                ((Collection<?>) kept).clear();
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 60 seconds (a busy machine answers the first request slowly). */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** Lets the requests in flight answer: runs the main looper until it has been quiet for a while. */
    protected static void settle() {
        for (int quiet = 0, round = 0; quiet < 15 && round < 500; round++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen that the given activity asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(screen, next);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text on the screen, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
