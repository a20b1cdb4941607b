/* Stand-in for the Qiniu Android SDK's UpCompletionHandler: told on the main thread how an upload of
 * the stand-in UploadManager ended. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    /**
     * @param key      the key asked for, or the one the server gave when none was asked for
     * @param info     the outcome; info.isOK() on success
     * @param response the server's JSON answer: {"key", "hash"} on success, {"error"} otherwise
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
