/*
 * Creates the one adapter by reflection from the string resource sdk_cls and exposes it
 * statically.
 */
package com.lz;

import android.content.Context;

import com.lz.sdk.DefaultSDKAdapter;

/**
 * Holds the game's SDK adapter, whose class is named by the string resource sdk_cls.
 */
public class SDK {
    public static DefaultSDKAdapter adapter;

    public static void init(Context context) {
        // An absent resource gives id 0; getString then throws, and the catch rethrows it
        // unchecked.
        int id = context.getResources().getIdentifier("sdk_cls", "string", context.getPackageName());
        try {
            // The class needs a public no-argument constructor and must extend DefaultSDKAdapter.
            adapter = (DefaultSDKAdapter) Class.forName(context.getString(id)).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void showLoading() {
        adapter.showLoading();
    }
}
