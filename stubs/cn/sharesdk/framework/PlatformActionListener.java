/*
 * Stand-in for ShareSDK's PlatformActionListener: receives the outcome of an action (authorize,
 * show user, follow, share) started on a Platform. The stand-in Platform calls it on the main
 * thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    /** The action finished; res holds what it produced (user info, shared content). */
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    /** The action failed with t. */
    void onError(Platform platform, int action, Throwable t);

    /** The user cancelled the action. */
    void onCancel(Platform platform, int action);
}
