package com.elrovo.utils;

import android.os.Environment;
import android.util.Log;

import com.elrovo.constance.YKConstance;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具类
 * <p>
 * i/e/d go to logcat while DEBUG is on. writeDebugLogToFile appends a timestamped line to
 * YKConstance.APP_PATH + "debug_log.txt", used to trace uploads and voice playback on a device.
 */
public class LogUtil {

    /**
     * Switches logcat output and the debug log file on or off.
     */
    public static boolean DEBUG = true;

    public static final String DEBUG_LOG_FILE = YKConstance.APP_PATH + "debug_log.txt";

    /**
     * Once the debug log grows past this size it is started afresh, so it cannot fill the card.
     */
    private static final long MAX_DEBUG_LOG_SIZE = 2 * 1024 * 1024;

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(safe(tag), safe(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(safe(tag), safe(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(safe(tag), safe(msg));
        }
    }

    /**
     * Appends "yyyy-MM-dd HH:mm:ss.SSS msg" as one line. Does nothing without external storage;
     * write errors are only logged, so callers never fail because of this log.
     */
    public static synchronized void writeDebugLogToFile(String msg) {
        if (!DEBUG || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File file = new File(DEBUG_LOG_FILE);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean append = !file.exists() || file.length() < MAX_DEBUG_LOG_SIZE;
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            writer.write(time + " " + safe(msg) + "\n");
        } catch (IOException e) {
            Log.e("LogUtil", "writeDebugLogToFile: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Log.x rejects a null message, and callers pass server content that may be null.
    private static String safe(String text) {
        return text == null ? "null" : text;
    }
}
