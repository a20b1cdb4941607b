/* Stand-in for Umeng's UmengDownloadListener: hears how UmengUpdateAgent.startDownload goes. */
package com.umeng.update;

public interface UmengDownloadListener {

    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    /** result 1 = downloaded to file, 0 = failed (file null). */
    void OnDownloadEnd(int result, String file);
}
