/*
 * Process-wide references shared by the bridge classes; main is set in MainActivity.onCreate.
 */
package com.lz;

import android.widget.FrameLayout;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class Global {
    public static MainActivity main;
    public static EgretNativeAndroid nativeAndroid;
    public static FrameLayout rootLayout;
}
