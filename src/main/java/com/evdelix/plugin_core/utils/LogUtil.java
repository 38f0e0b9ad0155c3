/*
 * Wraps android Log for the plugin. d, w and e write under one tag, and a single static flag,
 * toggled by enableLog and disableLog, silences all three for the whole process.
 */
package com.evdelix.plugin_core.utils;

import android.util.Log;

/**
 * 日志开关, 默认打开
 */
public class LogUtil {

    private static final String TAG = "EvdelixPlugin";
    /**
     * The flag is kept nowhere on disk, so each new process starts with logging on.
     */
    private static boolean isShowLog = true;

    public static void enableLog() {
        isShowLog = true;
    }

    public static void disableLog() {
        isShowLog = false;
    }

    public static void d(String msg) {
        if (isShowLog) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isShowLog) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isShowLog) {
            Log.e(TAG, msg);
        }
    }
}
