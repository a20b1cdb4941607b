/*
 * Stand-in for ShareSDK's PlatformDb: the stored authorization of one platform. Kept in the
 * app's SharedPreferences (or in memory when ShareSDK has no Context yet), so a new Platform
 * object of the same name sees an earlier authorization until removeAccount().
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

    private static final String PREFS = "sharesdk_platform_db";
    /** Used only while ShareSDK has no Context. */
    private static final Map<String, String> MEMORY = new HashMap<String, String>();

    private final String platformName;
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        this.platformName = platformName;
        this.prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return get("userId");
    }

    public String getToken() {
        return get("token");
    }

    /** "m" or "f"; null before authorization. */
    public String getUserGender() {
        return get("gender");
    }

    String getUserName() {
        return get("userName");
    }

    String getUserIcon() {
        return get("userIcon");
    }

    /** The signed-in user's profile as the platform reports it: id, nickname, icon and gender. */
    HashMap<String, Object> profile() {
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("id", getUserId());
        user.put("nickname", getUserName());
        user.put("icon", getUserIcon());
        user.put("gender", getUserGender());
        return user;
    }

    /** Stores the local identity of this platform, derived from its name (e.g. "qzone-user"). */
    void authorizeLocally() {
        String base = platformName.toLowerCase();
        put("userId", base + "-user");
        put("userName", base + "-user");
        put("userIcon", "local://" + base + "/avatar.png");
        put("token", base + "-token");
        put("gender", "m");
    }

    boolean isValid() {
        String token = getToken();
        String userId = getUserId();
        return token != null && token.length() > 0 && userId != null && userId.length() > 0;
    }

    void removeAccount() {
        String[] keys = {"userId", "userName", "userIcon", "token", "gender"};
        for (String key : keys) {
            put(key, null);
        }
    }

    private String get(String key) {
        String fullKey = platformName + "." + key;
        if (prefs != null) {
            return prefs.getString(fullKey, null);
        }
        synchronized (MEMORY) {
            return MEMORY.get(fullKey);
        }
    }

    private void put(String key, String value) {
        String fullKey = platformName + "." + key;
        if (prefs != null) {
            if (value == null) {
                prefs.edit().remove(fullKey).commit();
            } else {
                prefs.edit().putString(fullKey, value).commit();
            }
            return;
        }
        synchronized (MEMORY) {
            if (value == null) {
                MEMORY.remove(fullKey);
            } else {
                MEMORY.put(fullKey, value);
            }
        }
    }
}
