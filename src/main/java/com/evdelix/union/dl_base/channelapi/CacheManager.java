/*
 * Static store that maps uid keys to zeus user ids in a private preferences file. The file is
 * opened through the union SDK's common context, so UnionSDKManager.init must have run first.
 * Writes use apply, and a later save for the same uid replaces the earlier id.
 */
package com.evdelix.union.dl_base.channelapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdelix.union.dl_common.common.UnionSDKManager;

/**
 * Keeps the zeus_user_id of each uid in the app's SharedPreferences.
 */
public class CacheManager {
    private static final String PREFS_NAME = "evdelix_zeus_cache";

    private static SharedPreferences getPreferences() {
        // A null common context here throws before any read or write.
        return UnionSDKManager.getInstance().getCommonContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveZeusCacheData(String uid, String zeusUserId) {
        getPreferences().edit().putString(uid, zeusUserId).apply();
    }

    /**
     * Returns null when nothing is kept for uid.
     */
    public static String getCacheZeusUserId(String uid) {
        return getPreferences().getString(uid, null);
    }
}
