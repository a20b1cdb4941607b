/* Stand-in for the Easemob chat SDK's EMCallBack: the result callback of login, loading and sending
 * in the in-memory chat stand-in (com.easemob.chat.EMChatManager). */
package com.easemob;

/**
 * Told how an asynchronous chat call ended. The stand-in calls it on the main thread.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
