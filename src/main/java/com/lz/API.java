/*
 * Connects the game's JavaScript to native code in both directions. init registers one callable
 * entry per name in ENTRIES on the player, and each call is routed by name to the SDK adapter or
 * to the loading view. call goes the other way, sending a method and data from native code to the
 * game. init needs Global.nativeAndroid set, since it registers on that player.
 */
package com.lz;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * The bridge between the game's JavaScript and the SDK adapter.
 */
public class API {
    private static final String[] ENTRIES = {"login", "logout", "charge", "reportRole", "onLoginRsp",
            "exit", "reload", "setExitInfo", "record", "hideLoading"};

    public static void init() {
        for (final String name : ENTRIES) {
            // Each listener captures its own loop name, so one dispatch switch serves every entry.
            Global.nativeAndroid.setExternalInterface(name, new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    dispatch(name, message);
                }
            });
        }
    }

    private static void dispatch(String name, String message) {
        // A name missing from this switch does nothing, so a new entry needs both an ENTRIES item
        // and a case here; entries that take no argument ignore the message.
        switch (name) {
            case "login": SDK.adapter.login(); break;
            case "logout": SDK.adapter.logout(); break;
            case "charge": SDK.adapter.charge(message); break;
            case "reportRole": SDK.adapter.reportRole(message); break;
            case "onLoginRsp": SDK.adapter.onLoginRsp(message); break;
            case "exit": SDK.adapter.exit(); break;
            case "reload": SDK.adapter.reload(); break;
            case "setExitInfo": SDK.adapter.setExitInfo(message); break;
            case "record": SDK.adapter.record(message); break;
            case "hideLoading": Loading.hideLoadingView(); break;
        }
    }

    public static void call(String method, String data) {
        Global.nativeAndroid.callExternalInterface(method, data);
    }
}
