/*
 * Static holder of the app context, which other union classes read through getCommonContext. init
 * stores the context and starts NetworkClient with it; until then the context is null.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

import com.evdelix.union.dl_common.network.NetworkClient;

/**
 * Keeps the application context for the union SDK and starts its network client.
 */
public class UnionSDKManager {
    private static UnionSDKManager sInstance = new UnionSDKManager();

    private Context mCommonContext;

    public static UnionSDKManager getInstance() {
        return sInstance;
    }

    /**
     * Called from Application.attachBaseContext with the Application itself.
     */
    public static void init(Context context) {
        sInstance.mCommonContext = context;
        NetworkClient.getInstance().init(context);
    }

    public Context getCommonContext() {
        return mCommonContext;
    }
}
