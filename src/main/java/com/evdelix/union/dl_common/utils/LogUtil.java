/*
 * Routes four log levels through one static switch, so disableLog silences all of them at once
 * under the same tag.
 */
package com.evdelix.union.dl_common.utils;

import android.util.Log;

/**
 * android.util.Log wrappers with the union tag. Logging is on until disableLog is called.
 */
public class LogUtil {
    private static final String TAG = "DL_UNION";
    /**
     * Starts true, so messages are written before any enable or disable call; the process shares
     * this one switch.
     */
    private static boolean sEnable = true;

    public static void enableLog() {
        sEnable = true;
    }

    public static void disableLog() {
        sEnable = false;
    }

    public static void d(String msg) {
        if (sEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (sEnable) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (sEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (sEnable) {
            Log.w(TAG, msg);
        }
    }
}
