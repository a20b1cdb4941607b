/* Stand-in for the Easemob chat SDK's EMChat: init(Context) keeps the app context, to which the
 * in-memory chat stand-in (EMChatManager) sends its new-message broadcast. */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    private volatile Context appContext;
    private boolean debugMode;
    private boolean appInited;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and signs in again the user who was logged in when the app
     * last ran (the SDK's automatic login).
     */
    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMChatManager.getInstance().restoreLastUser(appContext);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Marks that the app has registered its listeners and receivers.
     */
    public void setAppInited() {
        appInited = true;
    }

    Context getAppContext() {
        return appContext;
    }
}
