/*
 * String get and put on one private preferences file.
 */
package com.evdelix.utils;

import android.content.Context;

/**
 * The update module's preferences, kept in their own SharedPreferences file.
 */
public class PreferenceUtil {
    private static final String NAME = "evdelix_update_prefs";

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, never as null.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString already sees the value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
