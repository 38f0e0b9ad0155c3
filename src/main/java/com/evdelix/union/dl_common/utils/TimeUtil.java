/*
 * Gives the current time either as Unix seconds, as a number or as text, or as formatted
 * wall-clock strings. The formatted variants always use the Asia/Shanghai time zone whatever the
 * device zone is, and they differ only in how fine the pattern is.
 */
package com.evdelix.union.dl_common.utils;

import android.text.format.Time;
import android.util.Log;

public class TimeUtil {
    public static long unixTime() {
        // Integer division drops the milliseconds, so 12,345 ms gives 12. The starting value is
        // returned only if reading the clock throws.
        long unixTime = 19970701;
        try {
            unixTime = System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DL_UNION", "TimeUtil unixTime, " + e.getMessage());
        }

        return unixTime;
    }

    public static String unixTimeString() {
        String unixTimeString = "19970701";
        try {
            unixTimeString = String.valueOf(System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DL_UNION", "TimeUtil unixTime, " + e.getMessage());
        }

        return unixTimeString;
    }

    public static String now() {
        // Produces zero-padded fields separated by dashes, running from year down to second.
        Time t = new Time("Asia/Shanghai");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M-%S");
    }
    public static String nowYYDDMM(){
        Time t = new Time("Asia/Shanghai");
        t.setToNow();
        // Unlike now, this puts a space between the date and the time and uses colons within the
        // time.
        return t.format("%Y-%m-%d %H:%M:%S");
    }


    public static String nowMinute()  {
        Time t = new Time("Asia/Shanghai");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M");
    }

    public static String nowHour() {
        Time t = new Time("Asia/Shanghai");
        t.setToNow();
        return t.format("%Y-%m-%d-%H");
    }

    public static String nowDay() {
        Time t = new Time("Asia/Shanghai");
        t.setToNow();
        return t.format("%Y-%m-%d");
    }
}
