/*
 * Null-object base for channel adapters: every bridge and lifecycle hook is an empty method, so a
 * subclass overrides only what its channel needs and callers never have to check for support.
 * showLoading is the only hook with a default action, showing the shared loading view.
 */
package com.lz.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lz.Loading;

/**
 * Base of the game's SDK adapters: each entry does nothing unless an adapter overrides it.
 */
public class DefaultSDKAdapter {
    public void init() {}
    public void onBackPressed() {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void setExitInfo(String jsonValue) {}
    public void record(String jsonValue) {}
    public void reportRole(String jsonValue) {}
    public void reload() {}
    public void login() {}
    public void onLoginRsp(String jsonValue) {}
    public void logout() {}
    public void charge(String jsonValue) {}
    public void exit() {}
    public void onCreate() {}
    public void onStart() {}
    public void onPause() {}
    public void onResume() {}
    public void onNewIntent(Intent newIntent) {}
    public void onStop() {}
    public void onDestroy() {}
    public void onRestart() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * An override that skips super replaces the loading view instead of adding to it.
     */
    public void showLoading() {
        Loading.showLoadingView();
    }
}
