package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.click;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

/**
 * What the me-page, workbench, home-page and course tests share: the main screen's tabs and long
 * presses.
 */
final class PeopleFixtures {

    private PeopleFixtures() {
    }

    /** Taps a tab of the main screen and lets its requests answer. */
    static void tab(MainActivity main, int id) {
        click(main.findViewById(id));
        AppTestBase.settle();
    }

    static void longClick(View view) {
        if (!view.performLongClick()) {
            throw new AssertionError("no long-press on " + view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
