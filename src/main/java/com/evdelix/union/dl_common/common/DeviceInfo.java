/*
 * Singleton that init fills with the app's label from the package manager. getAppName returns ""
 * until init has run, and onDestroy does nothing.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

/**
 * Facts about the game's device and package, read when the SDK starts.
 */
public class DeviceInfo {
    private static DeviceInfo sInstance = new DeviceInfo();

    private String appName = "";

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // loadLabel falls back to the package name when the app has no label.
        appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public void onDestroy(Context context) {
        // Only plain values are kept, no reference to the activity: nothing to release.
    }

    /**
     * The app's label.
     */
    public String getAppName() {
        return appName;
    }
}
