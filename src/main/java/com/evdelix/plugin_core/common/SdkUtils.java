/*
 * Static helper that hands the app id lookup to PackageInfoUtil with no caching.
 */
package com.evdelix.plugin_core.common;

import android.content.Context;

import com.evdelix.utils.PackageInfoUtil;

public class SdkUtils {

    /**
     * The app id of the manifest meta-data DL_APPID; "" when absent.
     */
    public static String getAppId(Context context) {
        return PackageInfoUtil.getEvdelixAppId(context);
    }
}
