/* Stand-in for the Qiniu Android SDK's UpCancellationSignal. The app's implementations report a
 * failure and answer true, so the stand-in UploadManager asks it (on the main thread) only when an
 * upload has failed, just before completing. */
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
