/*
 * Reads package metadata from an archive path through PackageManager, passing no flags, so only
 * the basic fields are filled.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DLUtils {

    /**
     * 读取 apk 文件的包信息, 不是合法的 apk 时返回 null
     */
    public static PackageInfo getPackageInfo(Context context, String apkFilepath) {
        return context.getPackageManager().getPackageArchiveInfo(apkFilepath, 0);
    }
}
