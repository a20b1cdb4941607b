/* Stand-in for the Qiniu Android SDK's ResponseInfo: how an upload of the stand-in UploadManager
 * ended (HTTP status, or a negative code when no answer came, and the error text). */
package com.qiniu.android.http;

public final class ResponseInfo {
    /** No answer: the network failed. */
    public static final int NetworkError = -1;
    /** The caller gave no data, no token or a file that cannot be read. */
    public static final int InvalidArgument = -4;

    /** The HTTP status, or one of the negative codes above. */
    public final int statusCode;
    /** Null when the upload succeeded. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /**
     * @return true when the server stored the upload (HTTP 200)
     */
    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
