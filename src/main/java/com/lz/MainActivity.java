/*
 * Hosts the game and forwards each lifecycle and system callback to the SDK adapter, always after
 * the framework's own handling except for back presses. onCreate fixes the start order: the
 * activity is published in Global, the adapter is built from resources, the player starts, and
 * then the adapter's init and onCreate run. Every later callback goes through SDK.adapter, so none
 * of them works before onCreate has created it.
 */
package com.lz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before SDK.init so that code run from there on can reach the activity through
        // Global.main.
        Global.main = this;
        // Must come before every SDK.adapter call; a bad sdk_cls ends startup here with a
        // RuntimeException.
        SDK.init(this);
        EgretPlayer.init();
        // Runs only after EgretPlayer.init has returned, and before the adapter's own onCreate
        // hook.
        SDK.adapter.init();
        SDK.adapter.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDK.adapter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.adapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.adapter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDK.adapter.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDK.adapter.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDK.adapter.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDK.adapter.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDK.adapter.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDK.adapter.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDK.adapter.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back never happens here; with the base
        // adapter the back key does nothing at all.
        SDK.adapter.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded under the adapter's singular name, onRequestPermissionResult.
        SDK.adapter.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
