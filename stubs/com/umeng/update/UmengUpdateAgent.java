/*
 * Stand-in for Umeng's UmengUpdateAgent. Umeng's update server can't be had: the versions a maker
 * gives it are here the ones the backend stand-in publishes (stubs/backend/Releases). update()
 * asks there for the latest version and compares its vercode with the app's own versionCode (from
 * the PackageManager): a newer one is the answer, else "no update", and no answer is "time out".
 * startDownload fetches the version's package into the file downloadedFile names, reporting the
 * percent done. Ignored versions are remembered in SharedPreferences. Listeners are called on the
 * main thread.
 */
package com.umeng.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UmengUpdateAgent {

    /** Where the backend stand-in publishes the latest version (the app's YKConstance.UPDATA_VERSION). */
    private static final String LATEST = "http://www.artapp.example/update/android";
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int STATUS_TIMEOUT = 3;
    private static final int DOWNLOAD_FAIL = 0;
    private static final int DOWNLOAD_DONE = 1;
    private static final String PREFS = "umeng_update";
    private static final String KEY_IGNORE = "ignore_version";

    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    private UmengUpdateAgent() {
    }

    /** Whether to check only on Wi-Fi; the stand-in checks no network, so it changes nothing. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /** Whether to download only the difference; the stand-in always fetches the whole package. */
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
        final Context app = context.getApplicationContext();
        if (listener == null) {
            return;
        }
        new Thread(() -> {
            try {
                UpdateResponse response = newerVersion(app);
                post(() -> listener.onUpdateReturned(response != null ? STATUS_YES : STATUS_NO, response));
            } catch (IOException | PackageManager.NameNotFoundException | RuntimeException e) {
                post(() -> listener.onUpdateReturned(STATUS_TIMEOUT, null));
            }
        }).start();
    }

    /** The latest version published if its vercode is above the app's versionCode, else null. */
    private static UpdateResponse newerVersion(Context context) throws IOException, PackageManager.NameNotFoundException {
        JsonObject latest;
        try (InputStream in = new URL(LATEST).openStream()) {
            latest = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data");
        }
        int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        if (latest.get("vercode").getAsInt() <= own) {
            return null;
        }
        UpdateResponse response = new UpdateResponse();
        response.version = latest.get("vername").getAsString();
        response.updateLog = latest.get("desc").getAsString();
        response.target_size = latest.get("size").getAsString();
        response.path = latest.get("url").getAsString();
        return response;
    }

    /** Reports the start, fetches the package on a thread of its own, then reports the end. */
    public static void startDownload(Context context, UpdateResponse response) {
        final UmengDownloadListener listener = downloadListener;
        final File file = packageFile(context, response);
        if (listener != null) {
            listener.OnDownloadStart();
        }
        new Thread(() -> {
            boolean done = download(response.path, file, listener);
            if (listener != null) {
                post(() -> listener.OnDownloadEnd(done ? DOWNLOAD_DONE : DOWNLOAD_FAIL, done ? file.getPath() : null));
            }
        }).start();
    }

    /** Fetches url into file through a part file, reporting each percent more done; whether it got all. */
    private static boolean download(String url, File file, UmengDownloadListener listener) {
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long size = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long got = 0;
                int reported = 0;
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    got += n;
                    final int percent = size > 0 ? (int) (got * 100 / size) : 0;
                    if (percent > reported && listener != null) {
                        reported = percent;
                        post(() -> listener.OnDownloadUpdate(percent));
                    }
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }

    /** The package already downloaded for response's version, or null. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        if (context == null || response == null || response.version == null) {
            return null;
        }
        File file = packageFile(context, response);
        return file.exists() ? file : null;
    }

    private static File packageFile(Context context, UpdateResponse response) {
        return new File(new File(context.getCacheDir(), "umeng_update"), response.version + ".apk");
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
