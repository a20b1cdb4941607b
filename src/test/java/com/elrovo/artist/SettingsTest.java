/*
 * Robolectric tests of the settings screen and the pages it opens, each run with a newly created
 * user logged in. Every test starts SettingsActivity and clicks one of its items. It then checks
 * the outcome: a preference kept across screens, a cache file deleted, a share reaching the log,
 * the page and URL opened, or an update offered and its package downloaded byte for byte.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.newUser;
import static com.elrovo.artist.Fixtures.publishVersion;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.updateNow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.elrovo.activitys.AboutUsActivity;
import com.elrovo.activitys.SettingsActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.artist.customview.CustomSwitchView;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.dialog.CommentDialogActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The settings screen and the pages it opens. */
public class SettingsTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn(newUser("13800000031", "阿明"));
    }

    @Test
    public void largeImagesOnlyOnWifiIsKept() {
        SettingsActivity settings = start(SettingsActivity.class);
        CustomSwitchView wifiOnly = (CustomSwitchView) settings.findViewById(R.id.is_load_bigimage_switch);
        // The switch starts off; clicking it sets the app-wide preference, and a new settings
        // screen reads it back as on.
        assertFalse(wifiOnly.isOpen());
        wifiOnly.performClick();
        assertTrue(YKApplication.getInstance().isLoadLagerImageJustInWIFI());
        SettingsActivity again = start(SettingsActivity.class);
        assertTrue(((CustomSwitchView) again.findViewById(R.id.is_load_bigimage_switch)).isOpen());
    }

    @Test
    public void clearCache() throws Exception {
        // A 2048-byte file in the app's cache directory gives the screen a nonzero cache to show
        // and clear.
        File cached = new File(YKConstance.APP_CACHE_PATH, "cached-image");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = start(SettingsActivity.class);
        Button clear = (Button) settings.findViewById(R.id.clear_memery_btn);
        // The cache size is computed asynchronously; the label starts with 清除缓存 once it is shown.
        waitUntil(() -> clear.getText().toString().startsWith("清除缓存"));
        clear.performClick();
        // After clearing, the label reads 暂无缓存 and the file is gone.
        waitUntil(() -> "暂无缓存".equals(clear.getText().toString()));
        assertFalse(cached.exists());
    }

    @Test
    public void shareTheApp() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.share_app_item).performClick();
        Dialog panel = latestDialog();
        assertTrue(panel.isShowing());
        // The log is cleared first so only entries from this click are scanned.
        ShadowLog.clear();
        panel.findViewById(R.id.weixin_view).performClick();
        settle();
        assertFalse(panel.isShowing());
        boolean shared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // |= keeps the flag set once any entry starts with "Wechat share" and carries the
            // share text.
            shared |= item.msg.startsWith("Wechat share") && item.msg.contains("百万艺考生汇集艺考帮");
        }
        assertTrue("the text went to Wechat", shared);
    }

    @Test
    public void pagesAndAboutUs() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.right_item).performClick();
        // startNext(settings) yields the screen that settings launched; here it must be the web
        // page screen.
        Activity disclaimer = startNext(settings);
        assertTrue(disclaimer instanceof WebSetContentActivty);
        assertEquals("免责声明", text(disclaimer, R.id.title_tv));
        assertEquals("http://app.example/mobile/disclaimer.html",
                shadowOf((WebView) disclaimer.findViewById(R.id.web_view)).getLastLoadedUrl());

        settings.findViewById(R.id.comment_doc_item).performClick();
        Activity standard = startNext(settings);
        assertEquals(settings.getString(R.string.comment_right), text(standard, R.id.title_tv));

        settings.findViewById(R.id.about_item).performClick();
        Activity about = startNext(settings);
        assertTrue(about instanceof AboutUsActivity);
        // The about page shows the version as "V1.0".
        assertEquals("V1.0", text(about, R.id.version_code_tv));
        about.findViewById(R.id.follow_sina_tv).performClick();
        settle();
        assertEquals("关注成功", latestToast());
    }

    @Test
    public void updateCheck() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.check_updata_item).performClick();
        // During the check the item's text changes; it reads 检查更新 again once the answer arrives,
        // here with no newer version.
        waitUntil(() -> "检查更新".equals(text(settings, R.id.check_updata_item)));
        assertEquals("已经是最新版本", latestToast());

        // a newer version published: offered; 立即更新 downloads its package, the progress shown until done
        byte[] apk = publishVersion(2, "1.1", "修复若干问题");
        settings.findViewById(R.id.check_updata_item).performClick();
        // The offer is started for a result; the test waits for that request, then starts the
        // dialog from its intent itself.
        waitUntil(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        CommentDialogActivity offer = start(CommentDialogActivity.class, asked);
        assertTrue(text(offer, R.id.dialog_message_tv).contains("最新版本: 1.1"));
        assertEquals("立即更新", text(offer, R.id.confrim_btn));
        // updateNow drives the 立即更新 step and returns the screen whose progress text must read 100%
        // when done.
        assertEquals("100%", text(updateNow(settings, asked, offer), R.id.progress_Text));
        // The file the update agent saved for this version must hold exactly the published bytes.
        File downloaded = UmengUpdateAgent.downloadedFile(settings, (UpdateResponse) asked.getSerializableExtra("VersionBean"));
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }
}
