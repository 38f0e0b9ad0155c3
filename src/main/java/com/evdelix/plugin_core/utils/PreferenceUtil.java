/*
 * Static getters and setters over one private SharedPreferences file, looked up by name on every
 * call. Writes go through apply, so a read later in the same process sees the value at once while
 * the disk write happens in the background. A missing key reads as "" for strings, 0 for ints, and
 * the caller's default for booleans.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取, 所有数据在同一个文件中
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "evdelix_sdk_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Because the default is "", a stored empty string and a missing key can't be told apart.
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // Likewise, a stored 0 and a missing int key look the same.
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
