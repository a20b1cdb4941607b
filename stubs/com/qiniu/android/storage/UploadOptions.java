/* Stand-in for the Qiniu Android SDK's UploadOptions: the extra form fields, mime type, CRC check
 * and handlers of one upload of the stand-in UploadManager. */
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final boolean checkCrc;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    /**
     * @param params             extra form fields (null for none)
     * @param mimeType           the data's content type (null for application/octet-stream)
     * @param checkCrc           true to send the data's CRC32 for the server to check
     * @param progressHandler    told as the data is sent (may be null)
     * @param cancellationSignal asked when the upload fails (may be null)
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        this.mimeType = mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
