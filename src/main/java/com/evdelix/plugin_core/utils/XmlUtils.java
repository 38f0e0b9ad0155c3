/*
 * Reads values from the app's manifest meta-data.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * @Description: 获取xml
 */
public class XmlUtils {

    /**
     * 读取 meta-data 中指定 key 的值
     */
    public static String getXmlTagWithKey(Context context, String key) {
        ApplicationInfo appInfo;
        // The value stays empty when the package lookup fails, the meta-data bundle is missing, or
        // the key is absent. Other values are converted with toString, so an integer 5 becomes
        // "5".
        String value = "";
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                value = appInfo.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("getXmlTagWithKey " + value);
        return value;
    }

    /**
     * Returns false, never null, when the lookup fails, there is no meta-data, or the key is
     * absent. Bundle.getBoolean also gives false for a value that is not a boolean.
     */
    public static Boolean getBooleanMetaData(Context context, String key) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        if (appInfo.metaData != null) {
            return appInfo.metaData.getBoolean(key);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return false;
    }

}
