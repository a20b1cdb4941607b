package com.umeng.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elrovo.artist.AppTestBase;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.dialog.CommentDialogActivity;
import com.elrovo.dialog.StickyProgressDialog;

import org.junit.After;
import org.junit.Test;

/**
 * K9: the update prompt (CommentDialogActivity) and the download's progress (StickyProgressDialog).
 * In this package because the update stand-in takes the version to offer package-privately.
 */
public class MainUpdateTest extends AppTestBase {

    @After
    public void noMoreUpdates() {
        UmengUpdateAgent.setUpdateResponse(null);
    }

    @Test
    public void theUpdateOfferDownloadsWithItsProgressShown() throws Exception {
        UmengUpdateAgent.setUpdateResponse(version("2.1.0", "模考评分更快了", "2097152"));
        MainActivity main = start(MainActivity.class);
        CommentDialogActivity offer = (CommentDialogActivity) startNext(main);
        assertEquals(1, offer.getIntent().getIntExtra("TaskCode", -1));
        assertEquals("发现新版本", text(offer, R.id.dialog_title_tv));
        assertTrue(text(offer, R.id.dialog_message_tv).contains("最新版本: 2.1.0"));
        assertTrue(text(offer, R.id.dialog_message_tv).contains("模考评分更快了"));
        assertEquals("立即更新", text(offer, R.id.confrim_btn));

        // 立即更新: the download starts and its progress screen opens
        click(offer, R.id.confrim_btn);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(offer).getResultCode(), shadowOf(offer).getResultIntent());
        settle();
        Intent progress = shadowOf(main).getNextStartedActivity();
        assertEquals(StickyProgressDialog.class.getName(), progress.getComponent().getClassName());
        StickyProgressDialog dialog = (StickyProgressDialog) start(StickyProgressDialog.class, progress);
        assertEquals("正在获取下载资源", text(dialog, R.id.progress_Text));
        // the stand-in's download ends at once, before that screen was open; a second 立即更新's end
        // reaches the open screen and closes it
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        settle();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void anIgnoredVersionIsNotOfferedAgain() throws Exception {
        UmengUpdateAgent.setUpdateResponse(version("2.2.0", "修复问题", "1048576"));
        MainActivity main = start(MainActivity.class);
        CommentDialogActivity offer = (CommentDialogActivity) startNext(main);
        click(offer, R.id.not_install_btn);
        assertTrue(offer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offer).getResultCode());

        MainActivity again = start(MainActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static UpdateResponse version(String name, String log, String size) {
        UpdateResponse response = new UpdateResponse();
        response.version = name;
        response.updateLog = log;
        response.target_size = size;
        return response;
    }

    private static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
