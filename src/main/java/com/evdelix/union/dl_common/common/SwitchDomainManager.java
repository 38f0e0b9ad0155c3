/*
 * Keeps the base in its own private preferences file. setBase writes it with commit. getUrl reads
 * it on every call, from the preferences that init cached or, before init, through
 * UnionSDKManager's common context.
 */
package com.evdelix.union.dl_common.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The "switch domain" setting: a base (scheme, host and port, e.g. "http://127.0.0.1:8123") that
 * replaces those of every request URL, path and query kept. With no base set URLs stay as written.
 */
public class SwitchDomainManager {
    private static final String PREFS_NAME = "evdelix_switch_domain";
    private static final String KEY_BASE = "base";

    private static SwitchDomainManager sInstance = new SwitchDomainManager();

    private SharedPreferences mPreferences;

    public static SwitchDomainManager getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mPreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps base as the new setting; null clears it.
     */
    public void setBase(Context context, String base) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (base == null) {
            editor.remove(KEY_BASE);
        } else {
            editor.putString(KEY_BASE, base);
        }
        // commit writes to disk before returning, unlike apply.
        editor.commit();
    }

    public String getUrl(String url) {
        // Before init, this fallback needs UnionSDKManager.init to have set the common context.
        SharedPreferences preferences = mPreferences != null ? mPreferences
                : UnionSDKManager.getInstance().getCommonContext()
                        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String base = preferences.getString(KEY_BASE, null);
        // An empty base counts as unset, the same as null.
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        // Everything from the first "/" after "scheme://" on is the path and query.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
