/*
 * Stand-in for ShareSDK's OnekeyShare helper: collects the content, then show() shares it to the
 * chosen platform (SinaWeibo when none was chosen). There is no edit page or progress
 * notification: on the main thread it calls the customize callback with the ShareParams, then
 * Platform.share, whose result reaches the callback set with setCallback.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** Icon and title of the progress notification; the stand-in shows none. */
    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setLatitude(float latitude) {
        params.put("latitude", latitude);
    }

    public void setLongitude(float longitude) {
        params.put("longitude", longitude);
    }

    /** true shares without the edit page; the stand-in has no edit page, so both are the same. */
    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        String name = platform != null ? platform : SinaWeibo.NAME;
        final Platform target = ShareSDK.getPlatform(context, name);
        if (target == null) {
            return;
        }
        final Platform.ShareParams shareParams = new Platform.ShareParams(params);
        final PlatformActionListener listener = callback;
        final ShareContentCustomizeCallback customize = customizeCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (customize != null) {
                    customize.onShare(target, shareParams);
                }
                target.setPlatformActionListener(listener);
                target.share(shareParams);
            }
        });
    }
}
