/*
 * Reads the host app's versionCode from the PackageManager and turns a failed lookup into 0.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {

    /**
     * 宿主 app 的 versionCode, 取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            // The flags value 0 asks for no extra package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
