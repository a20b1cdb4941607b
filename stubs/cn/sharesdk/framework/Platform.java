/*
 * Stand-in for ShareSDK's Platform: one sign-in/share service (QQ, Weibo, WeChat...). There is
 * no remote service here: authorizing stores a local identity derived from the platform name
 * (see PlatformDb), and showUser/followFriend/share complete at once. Results reach the
 * PlatformActionListener on the main thread, posted like the real SDK's asynchronous callbacks.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private static final String TAG = "ShareSDK";
    private static final int ACTION_FOLLOWING_USER = 6;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public Platform(Context context) {
        if (context == null) {
            this.context = ShareSDK.getContext();
        } else {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return new PlatformDb(context, getName());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true turns off sign-in through the platform's own client; both ways end the same here. */
    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public boolean isAuthValid() {
        return getDb().isValid();
    }

    public boolean isValid() {
        return isAuthValid();
    }

    /** Forgets the stored authorization of this platform. */
    public void removeAccount() {
        getDb().removeAccount();
    }

    /**
     * Reports the user's profile; account null means the signed-in user. Authorizes first when
     * there is no valid authorization.
     */
    public void showUser(String account) {
        PlatformDb db = authorizeIfNeeded();
        HashMap<String, Object> user;
        if (account == null || account.equals(db.getUserId())) {
            user = db.profile();
        } else {
            user = new HashMap<String, Object>();
            user.put("id", account);
        }
        complete(ACTION_USER_INFOR, user);
    }

    /** Follows account from the signed-in user; authorizes first when needed. */
    public void followFriend(String account) {
        authorizeIfNeeded();
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("name", account);
        complete(ACTION_FOLLOWING_USER, res);
    }

    /** Publishes params; the result map holds the shared content. */
    public void share(ShareParams params) {
        HashMap<String, Object> res = params == null ? new HashMap<String, Object>() : params.toMap();
        Log.i(TAG, getName() + " share " + res);
        complete(ACTION_SHARE, res);
    }

    private PlatformDb authorizeIfNeeded() {
        PlatformDb db = getDb();
        if (!db.isValid()) {
            db.authorizeLocally();
            Log.i(TAG, getName() + " authorized as " + db.getUserId() + (ssoDisabled ? " (web)" : " (sso)"));
        }
        return db;
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What to share, kept as name/value pairs like the real ShareParams. */
    public static class ShareParams {

        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(params);
        }
    }
}
