/*
 * Stand-in for ShareSDK's ShareSDK entry point: keeps the application Context and hands out the
 * platforms the app names (SinaWeibo, TencentWeibo, QZone, Wechat, WechatMoments, QQ). It also
 * stands for the platforms' own services as a server reaches them: the profile of the user an
 * access token was given to (the backend stand-in names a new QQ / Weibo account with it).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final String[] NAMES = {SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME, Wechat.NAME,
            WechatMoments.NAME, QQ.NAME};

    private static Context appContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Nothing runs in the background here, so there is nothing to stop. */
    public static void stopSDK() {
    }

    public static Platform getPlatform(String name) {
        return getPlatform(null, name);
    }

    /** The platform called name, or null for a name ShareSDK does not know. */
    public static Platform getPlatform(Context context, String name) {
        if (context != null && appContext == null) {
            initSDK(context);
        }
        Context c = context != null ? context : appContext;
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(c);
        } else if (TencentWeibo.NAME.equals(name)) {
            return new TencentWeibo(c);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(c);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(c);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(c);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(c);
        }
        return null;
    }

    /**
     * The profile (id, nickname, icon, gender) of the user a platform gave this access token to,
     * as the platform's service answers a server that holds the token; null for a token that no
     * platform gave.
     */
    public static HashMap<String, Object> userOfToken(String token) {
        for (String name : NAMES) {
            PlatformDb db = new PlatformDb(appContext, name);
            if (token.equals(db.getToken())) {
                return db.profile();
            }
        }
        return null;
    }

    static Context getContext() {
        return appContext;
    }
}
