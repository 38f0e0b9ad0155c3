/*
 * Formats the current local time as a string.
 */
package com.evdelix.plugin_core.test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The current local date and time, e.g. "2024-05-01 13:45:30".
     */
    public static String getDateAndTime() {
        // A new formatter on every call means no SimpleDateFormat is shared between threads; the
        // default locale and time zone apply.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
