package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.newUser;
import static com.elrovo.artist.Fixtures.text;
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
import com.elrovo.dialog.StickyProgressDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** C4: the settings screen and the pages it opens. */
public class SettingsTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn(newUser("13800000031", "阿明"));
    }

    @After
    public void noUpdate() throws Exception {
        offerUpdate(null);
    }

    /** What the update stand-in finds on the next check (null: no newer version). */
    private static void offerUpdate(UpdateResponse response) throws Exception {
        Method set = UmengUpdateAgent.class.getDeclaredMethod("setUpdateResponse", UpdateResponse.class);
        set.setAccessible(true);
        set.invoke(null, response);
    }

    @Test
    public void largeImagesOnlyOnWifiIsKept() {
        SettingsActivity settings = start(SettingsActivity.class);
        CustomSwitchView wifiOnly = (CustomSwitchView) settings.findViewById(R.id.is_load_bigimage_switch);
        assertFalse(wifiOnly.isOpen());
        wifiOnly.performClick();
        assertTrue(YKApplication.getInstance().isLoadLagerImageJustInWIFI());
        SettingsActivity again = start(SettingsActivity.class);
        assertTrue(((CustomSwitchView) again.findViewById(R.id.is_load_bigimage_switch)).isOpen());
    }

    @Test
    public void clearCache() throws Exception {
        File cached = new File(YKConstance.APP_CACHE_PATH, "cached-image");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = start(SettingsActivity.class);
        Button clear = (Button) settings.findViewById(R.id.clear_memery_btn);
        waitUntil(() -> clear.getText().toString().startsWith("清除缓存"));
        clear.performClick();
        waitUntil(() -> "暂无缓存".equals(clear.getText().toString()));
        assertFalse(cached.exists());
    }

    @Test
    public void shareTheApp() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.share_app_item).performClick();
        Dialog panel = latestDialog();
        assertTrue(panel.isShowing());
        ShadowLog.clear();
        panel.findViewById(R.id.weixin_view).performClick();
        settle();
        assertFalse(panel.isShowing());
        boolean shared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            shared |= item.msg.startsWith("Wechat share") && item.msg.contains("百万艺考生汇集艺考帮");
        }
        assertTrue("the text went to Wechat", shared);
    }

    @Test
    public void pagesAndAboutUs() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.right_item).performClick();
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
        assertEquals("V1.0", text(about, R.id.version_code_tv));
        about.findViewById(R.id.follow_sina_tv).performClick();
        settle();
        assertEquals("关注成功", latestToast());
    }

    @Test
    public void updateCheck() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.check_updata_item).performClick();
        settle();
        assertEquals("已经是最新版本", latestToast());
        assertEquals("检查更新", text(settings, R.id.check_updata_item));

        // a newer version: offered in a dialog; accepting it starts the download with its progress
        UpdateResponse newer = new UpdateResponse();
        newer.version = "1.1";
        newer.updateLog = "修复若干问题";
        newer.target_size = "2048";
        offerUpdate(newer);
        settings.findViewById(R.id.check_updata_item).performClick();
        settle();
        ShadowActivity.IntentForResult offer = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CommentDialogActivity.class.getName(), offer.intent.getComponent().getClassName());
        assertEquals(1, offer.intent.getIntExtra("TaskCode", 0));
        assertEquals("1.1", ((UpdateResponse) offer.intent.getSerializableExtra("VersionBean")).version);
        shadowOf(settings).receiveResult(offer.intent, Activity.RESULT_OK, new Intent());
        settle();
        ShadowActivity.IntentForResult progress = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(StickyProgressDialog.class.getName(), progress.intent.getComponent().getClassName());
    }
}
