// Stands in for the SDK plugin's user-center entry class com.evdelix.user_center.UserCenterCallbackInner
// (inside the asset evdelix_sdk.apk), called by reflection from UserCenterCallback. Test-only.
// It writes no play time, so the host's anti-addiction check stays in force.
package com.evdelix.user_center;

import android.content.Context;

import com.evdelix.core.UnionSdkInner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterCallbackInner {

    public static void logout(Context context, String tag) {
        UnionSdkInner.record("userCenter logout " + tag);
        UnionSdkInner.logout(context, null);
    }

    public static void backToLogin(Context context, String eventDid) {
        UnionSdkInner.record("userCenter backToLogin " + eventDid);
    }

    public static void resetLoop(int time) {
        UnionSdkInner.record("userCenter resetLoop " + time);
    }

    public static void jumpToBrowser(Context context, String url) {
        UnionSdkInner.record("userCenter jumpToBrowser " + url);
    }

    public static void invokeRealName(Context context) {
        UnionSdkInner.record("userCenter invokeRealName");
    }

    public static void realNameCallback(Context context, int canPlayTime) {
        UnionSdkInner.record("userCenter realNameCallback " + canPlayTime);
    }

    public static void updateToken(Context context, String telNum, String token) {
        UnionSdkInner.record("userCenter updateToken " + telNum);
    }

    public static void hideAddictionWindow() {
        UnionSdkInner.record("userCenter hideAddictionWindow");
    }

    /** {accessToken, appId, userAccount, userId} of the signed-in user; only appId when none is. */
    public static String getUnionUserInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("accessToken", UnionSdkInner.getAccessToken());
            info.put("appId", UnionSdkInner.getAppId());
            info.put("userAccount", UnionSdkInner.getUserAccount());
            info.put("userId", UnionSdkInner.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public static String getDebugInfo() {
        UnionSdkInner.record("userCenter getDebugInfo");
        return "account=" + UnionSdkInner.getUserAccount();
    }

    public static HashMap getDeviceInfo() {
        UnionSdkInner.record("userCenter getDeviceInfo");
        return new HashMap();
    }
}
