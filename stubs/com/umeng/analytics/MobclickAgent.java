/*
 * Stand-in for Umeng analytics' MobclickAgent: page and session statistics are not collected,
 * and no online parameters are fetched, so getConfigParams answers "" like an unset parameter.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** The online parameter key; none are known here, so always "". */
    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
