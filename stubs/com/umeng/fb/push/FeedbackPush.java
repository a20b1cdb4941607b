/* Stand-in for Umeng's FeedbackPush: feedback replies are never pushed here. */
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

    private static FeedbackPush instance;

    private FeedbackPush() {
    }

    public static synchronized FeedbackPush getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackPush();
        }
        return instance;
    }

    /** Would start listening for reply pushes. */
    public void init(boolean showNotification) {
    }
}
