/*
 * Stand-in for Umeng's UmengUpdateAgent. There is no update server: update() answers with the
 * response it was given through setUpdateResponse (package-private, for tests), by default none,
 * i.e. "no update". startDownload has nothing to fetch, so it reports a failed download. Ignored
 * versions are remembered in SharedPreferences. Listeners are called on the main thread.
 */
package com.umeng.update;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int DOWNLOAD_FAIL = 0;
    private static final String PREFS = "umeng_update";
    private static final String KEY_IGNORE = "ignore_version";

    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;
    private static UpdateResponse updateResponse;

    private UmengUpdateAgent() {
    }

    /** What the next update() finds; null means no newer version. */
    static void setUpdateResponse(UpdateResponse response) {
        updateResponse = response;
    }

    /** Whether to check only on Wi-Fi; the stand-in checks no network, so it changes nothing. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /** Whether to download only the difference; there is no download here. */
    public static void setDeltaUpdate(boolean delta) {
    }

    /** Whether update() shows its own dialog; the stand-in never does, it only calls the listener. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        final UpdateResponse response = updateResponse;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(response != null ? STATUS_YES : STATUS_NO, response);
            }
        });
    }

    /** Reports start and then a failed end: there is no package to fetch. */
    public static void startDownload(Context context, UpdateResponse response) {
        final UmengDownloadListener listener = downloadListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadStart();
                listener.OnDownloadEnd(DOWNLOAD_FAIL, null);
            }
        });
    }

    /** The package already downloaded for response's version, or null. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        if (context == null || response == null || response.version == null) {
            return null;
        }
        File file = new File(new File(context.getCacheDir(), "umeng_update"), response.version + ".apk");
        return file.exists() ? file : null;
    }

    /** Opens the package installer on file. */
    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Stops offering response's version. */
    public static void ignoreUpdate(Context context, UpdateResponse response) {
        if (response == null) {
            return;
        }
        prefs(context).edit().putString(KEY_IGNORE, response.version).commit();
    }

    public static boolean isIgnore(Context context, UpdateResponse response) {
        return response != null && response.version != null
                && response.version.equals(prefs(context).getString(KEY_IGNORE, null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
