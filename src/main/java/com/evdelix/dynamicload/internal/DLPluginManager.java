/*
 * Application-wide singleton that first checks the apk through DLUtils.getPackageInfo and, when
 * that succeeds, builds a DexClassLoader whose parent is the app's own class loader, returned
 * wrapped in DLPluginPackage.
 */
package com.evdelix.dynamicload.internal;

import android.content.Context;

import com.evdelix.utils.DLUtils;

import dalvik.system.DexClassLoader;

/**
 * 加载插件 apk
 */
public class DLPluginManager {

    private static DLPluginManager sInstance;
    private final Context mContext;

    private DLPluginManager(Context context) {
        // Only the application context is kept, so this singleton holds no Activity, and the
        // context passed to later getInstance calls is ignored.
        mContext = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        }
        return sInstance;
    }

    /**
     * 不是合法的 apk 时返回 null
     */
    public DLPluginPackage loadApk(String dexPath) {
        if (DLUtils.getPackageInfo(mContext, dexPath) == null) {
            return null;
        }
        // getDir creates the private "dex" folder if it is missing, and the optimized dex output
        // goes there.
        String dexOutputPath = mContext.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        return new DLPluginPackage(new DexClassLoader(dexPath, dexOutputPath, null, mContext.getClassLoader()));
    }
}
