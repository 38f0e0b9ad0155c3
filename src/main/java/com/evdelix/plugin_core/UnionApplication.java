/*
 * Application subclass whose only extra work is registering itself with PgyFeebackManager, after
 * the framework's own onCreate has run.
 */
package com.evdelix.plugin_core;

import android.app.Application;

import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;

public class UnionApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PgyFeebackManager.getInstance().register(this);
    }
}
