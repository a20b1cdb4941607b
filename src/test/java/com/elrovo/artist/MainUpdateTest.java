/*
 * Publishes a newer version in the backend, starts MainActivity and waits until it starts the
 * update prompt for a result. Robolectric records that start without launching anything, so the
 * captured intent is started by hand as CommentDialogActivity and its title and message are
 * checked. updateNow then confirms the offer and returns the progress screen, whose text must
 * reach 100%.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.publishVersion;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.updateNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrovo.dialog.CommentDialogActivity;

import org.junit.Test;

/** The update prompt (CommentDialogActivity) at the start and the download's progress (StickyProgressDialog). */
public class MainUpdateTest extends AppTestBase {

    @Test
    public void theUpdateOfferDownloadsWithItsProgressShown() throws Exception {
        publishVersion(2, "2.1.0", "模考评分更快了");
        MainActivity main = start(MainActivity.class);
        // peek leaves the recorded start in place, so the next line can still take it with
        // getNextStartedActivityForResult.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        CommentDialogActivity offer = start(CommentDialogActivity.class, asked);
        assertEquals("发现新版本", text(offer, R.id.dialog_title_tv));
        assertTrue(text(offer, R.id.dialog_message_tv).contains("最新版本: 2.1.0"));
        assertTrue(text(offer, R.id.dialog_message_tv).contains("模考评分更快了"));

        // 立即更新: the progress screen shows until the package is downloaded
        assertEquals("100%", text(updateNow(main, asked, offer), R.id.progress_Text));
    }
}
