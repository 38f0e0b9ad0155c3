// Stands in for the SDK plugin's entry class com.evdelix.core.UnionSdkInner (a sign-in and billing
// platform inside the asset evdelix_sdk.apk), called by reflection from EvdelixSdkApi. Test-only.
package com.evdelix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.core.server.login.LoginResponse;
import com.evdelix.plugin_common_classes.protocol.ISdkProtocol;

import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UnionSdkInner {

    private static final List<String> calls = new CopyOnWriteArrayList<>();
    private static JSONObject sdkConfig;
    private static UnionCallBack logoutCallBack;
    private static String accountToSignIn;
    private static boolean payResult;
    private static PayInfo lastPayInfo;
    private static String appId = "";
    // the session: set by login, cleared by logout
    private static String userAccount;
    private static String userId;
    private static String accessToken;

    /** The account that the next login signs in (null: login fails). */
    public static void signInAs(String account) {
        accountToSignIn = account;
    }

    /** true: pay answers onSuccess; false (the default): onFailure("unpaid"). */
    public static void setPayResult(boolean paid) {
        payResult = paid;
    }

    public static PayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    /** Every call received, in order, e.g. "onResume", "uploadUserData {...}". */
    public static List<String> calls() {
        return calls;
    }

    public static void reset() {
        calls.clear();
        sdkConfig = null;
        logoutCallBack = null;
        accountToSignIn = null;
        payResult = false;
        lastPayInfo = null;
        appId = "";
        userAccount = null;
        userId = null;
        accessToken = null;
    }

    /** The signed-in user (null when none), its id, token and the app id read at init. */
    public static String getUserAccount() {
        return userAccount;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getAppId() {
        return appId;
    }

    public static void record(String call) {
        calls.add(call);
    }

    public static void setPackageName(String packageName) {
        record("setPackageName " + packageName);
    }

    public static void registerSdkProtocol(ISdkProtocol protocol) {
        record("registerSdkProtocol");
    }

    public static void setLogoutCallBack(UnionCallBack callBack) {
        record("setLogoutCallBack");
        logoutCallBack = callBack;
    }

    public static void setSdkConfig(JSONObject config) {
        record("setSdkConfig " + config);
        sdkConfig = config;
    }

    public static void init(Context context, String unionChannel, UnionCallBack callBack) {
        record("init " + unionChannel);
        try {
            String channelConfig = new Scanner(context.getAssets().open("evdelix_chameleon/channel_config.json"), "UTF-8").useDelimiter("\\A").next();
            appId = new JSONObject(channelConfig).optString("APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sdkConfig != null && sdkConfig.has("SDK_VERSION")) {
            callBack.onSuccess(null);
        } else {
            callBack.onFailure("no sdk config with SDK_VERSION");
        }
    }

    public static void login(Context context, UnionCallBack callBack) {
        record("login");
        if (accountToSignIn == null) {
            callBack.onFailure("no account signed in");
            return;
        }
        userAccount = accountToSignIn;
        userId = "uid_" + accountToSignIn;
        accessToken = UUID.randomUUID().toString();
        LoginResponse response = new LoginResponse();
        response.setUnionUserAccount(userAccount);
        response.setUnionUserId(userId);
        response.setAuthorizeCode(accessToken);
        callBack.onSuccess(response);
    }

    public static void logout(Context context, UnionCallBack callBack) {
        record("logout");
        userAccount = null;
        userId = null;
        accessToken = null;
        if (logoutCallBack != null) {
            logoutCallBack.onSuccess(null);
        }
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public static void pay(Context context, PayInfo payInfo, UnionCallBack callBack) {
        record("pay " + payInfo.getOut_trade_no());
        lastPayInfo = payInfo;
        if (payResult) {
            callBack.onSuccess(null);
        } else {
            callBack.onFailure("unpaid");
        }
    }

    public static void exit(Context context, final ExitCallBack exitCallBack) {
        record("exit");
        new AlertDialog.Builder(context)
                .setMessage("确定要退出游戏吗？")
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCallBack.onContinueGame();
                    }
                })
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCallBack.onExitGame();
                    }
                })
                .show();
    }

    public static void openMiniGame(Activity activity, UnionCallBack callBack) {
        record("openMiniGame");
        callBack.onSuccess(0);
    }

    public static void onLoginRsp(Context context, UnionUserInfo unionUserInfo) {
        record("onLoginRsp " + unionUserInfo);
        if (unionUserInfo != null && unionUserInfo.getAccess_token() != null && userAccount != null) {
            accessToken = unionUserInfo.getAccess_token();
        }
    }

    public static void uploadUserData(Activity activity, JSONObject params) {
        record("uploadUserData " + params);
    }

    public static void showFloatWindow() {
        record("showFloatWindow");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        record("onCreate");
    }

    public static void onStart(Activity activity) {
        record("onStart");
    }

    public static void onRestart(Activity activity) {
        record("onRestart");
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void onDestroy(Activity activity) {
        record("onDestroy");
    }
}
