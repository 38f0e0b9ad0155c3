/*
 * Lazily created, synchronized singleton that holds one Context. init stores it, onDestroy clears
 * it, and a later init stores it again.
 */
package com.evdelix.plugin_core.filedownloader.download;

import android.content.Context;

/**
 * Holds what the plugin's downloads need: the application context, set when the application is
 * created and released when the game activity is destroyed.
 */
public class DownLoadApi {

    private static DownLoadApi sInstance;
    private Context mContext;

    private DownLoadApi() {
    }

    public static synchronized DownLoadApi getInstance() {
        if (sInstance == null) {
            sInstance = new DownLoadApi();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so passing an Activity does not keep that Activity
        // alive in this singleton.
        mContext = context.getApplicationContext();
    }

    /**
     * The context kept by init, or null before init and after onDestroy.
     */
    public Context getContext() {
        return mContext;
    }

    public void onDestroy() {
        mContext = null;
    }
}
