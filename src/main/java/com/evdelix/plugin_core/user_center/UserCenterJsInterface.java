/*
 * Hands calls from the user-center page's JavaScript to static methods of UserCenterCallback,
 * adding the SDK context from EvdelixSdkApi.getContext() where the callback needs one. The page
 * can reach only the methods marked @JavascriptInterface. WebView runs these handlers on its own
 * background thread, not the UI thread, so UserCenterCallback is entered from that thread. The two
 * getters hand values back to the script as strings.
 */
package com.evdelix.plugin_core.user_center;

import android.webkit.JavascriptInterface;

import com.evdelix.plugin_core.EvdelixSdkApi;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户中心网页通过 window.UnionSDK 调用的方法，转给插件（UserCenterCallback）
 */
public class UserCenterJsInterface {

    @JavascriptInterface
    public void logout(String tag) {
        UserCenterCallback.logout(EvdelixSdkApi.getContext(), tag);
    }

    @JavascriptInterface
    public void backToLogin(String eventDid) {
        UserCenterCallback.backToLogin(EvdelixSdkApi.getContext(), eventDid);
    }

    @JavascriptInterface
    public void resetLoop(int time) {
        // Unlike most handlers, the loop reset and hiding the addiction window pass no context.
        UserCenterCallback.resetLoop(time);
    }

    @JavascriptInterface
    public void jumpToBrowser(String url) {
        UserCenterCallback.jumpToBrowser(EvdelixSdkApi.getContext(), url);
    }

    @JavascriptInterface
    public void invokeRealName() {
        UserCenterCallback.invokeRealName(EvdelixSdkApi.getContext());
    }

    @JavascriptInterface
    public void realNameCallback(int canPlayTime) {
        UserCenterCallback.realNameCallback(EvdelixSdkApi.getContext(), canPlayTime);
    }

    @JavascriptInterface
    public void updateToken(String telNum, String token) {
        UserCenterCallback.updateToken(EvdelixSdkApi.getContext(), telNum, token);
    }

    @JavascriptInterface
    public void hideAddictionWindow() {
        UserCenterCallback.hideAddictionWindow();
    }

    @JavascriptInterface
    public String getDebugInfo() {
        // The plugin's string goes back to the page unchanged.
        return UserCenterCallback.getDebugInfo();
    }

    /**
     * JavaScript receives no map, so the device info is handed over as a JSON string (null when
     * the plugin gave none).
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        HashMap deviceInfo = UserCenterCallback.getDeviceInfo();
        // JSONObject(Map) turns each map entry into a JSON member.
        return deviceInfo == null ? null : new JSONObject(deviceInfo).toString();
    }
}
