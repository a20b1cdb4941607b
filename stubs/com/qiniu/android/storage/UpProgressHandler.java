/* Stand-in for the Qiniu Android SDK's UpProgressHandler: told on the main thread how much of an
 * upload of the stand-in UploadManager has been sent. */
package com.qiniu.android.storage;

public interface UpProgressHandler {

    /**
     * @param percent the part of the data sent, 0 to 1
     */
    void progress(String key, double percent);
}
