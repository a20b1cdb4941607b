/*
 * Stand-in for the JPush SDK's JPushInterface. There is no push server: no push arrives by
 * itself, and the registration id is a stable local id derived from the app's package name.
 * The action and extra names are those the JPush broadcasts use, so a test can send such an
 * Intent to JPushReceiver.
 */
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static final String TAG = "JPush";

    private JPushInterface() {
    }

    public static void init(Context context) {
        Log.i(TAG, "init, registration id " + getRegistrationID(context));
    }

    /** The same id for every call on this app. */
    public static String getRegistrationID(Context context) {
        String pkg = context == null ? "" : context.getPackageName();
        return UUID.nameUUIDFromBytes(("jpush:" + pkg).getBytes()).toString().replace("-", "").substring(0, 19);
    }

    /** Statistics of the resumed screen; nothing is collected here. */
    public static void onResume(Context context) {
    }

    /** Statistics of the paused screen; nothing is collected here. */
    public static void onPause(Context context) {
    }
}
