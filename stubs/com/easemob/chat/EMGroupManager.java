/* Stand-in for the Easemob chat SDK's EMGroupManager: the app chats one to one only, so the
 * in-memory chat stand-in has no groups to load. */
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the current user's groups: there are none in this stand-in.
     */
    public void loadAllGroups() {
    }
}
