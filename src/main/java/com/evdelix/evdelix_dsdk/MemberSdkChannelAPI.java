/*
 * Connects a single-channel dispatcher interface to EvdelixSdkApi: each dispatcher call is
 * forwarded to the matching EvdelixSdkApi method, and the SDK outcome is reported back as a
 * numeric code on the caller's IDispatcherCb. init registers a logout listener, starts the SDK and
 * stores the activity that onLoginRsp later passes on. onLoginRsp stores the token and uid; buy
 * reads that token, so orders placed before a login response has been parsed carry a null token.
 * Logout results go to logoutCb if logout set it, otherwise to the account action listener, and
 * login clears logoutCb.
 */
package com.evdelix.evdelix_dsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.core.server.login.LoginResponse;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Evdelix SDK接口处理类
 */
public class MemberSdkChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    /**
     * Set at the end of init and passed to EvdelixSdkApi.onLoginRsp, so it is null if a login
     * response arrives before init.
     */
    private Activity mActivity;

    /**
     * Set by logout and cleared by login, so SDK logout events that follow a login go to the
     * account action listener instead.
     */
    private IDispatcherCb logoutCb;

    /**
     * Written only by onLoginRsp and read by buy as the order's access token.
     */
    private String accessToken;//SDK的token

    private String union_user_id;//SDK的用户ID

    /**
     * One instance is reused for every login; each parsed response overwrites its token and user
     * id before it is handed to EvdelixSdkApi.
     */
    private UnionUserInfo unionUserInfo = new UnionUserInfo();//传递给SDK的userinfo

    /**
     * 登录回调
     * @param loginRsp 包含 loginInfo（token、uid）的JSON字符串
     */
    @Override
    public boolean onLoginRsp(String loginRsp) {
        LogUtil.d("UnionRebuild loginRsp received");
        try {
            // Expects an object whose loginInfo member holds string token and uid fields.
            JSONObject loginJson = new JSONObject(loginRsp);
            JSONObject loginInfo = loginJson.getJSONObject("loginInfo");
            accessToken = loginInfo.getString("token");
            union_user_id = loginInfo.getString("uid");
            LogUtil.d("token received");
            LogUtil.d("union_user_id = " + union_user_id);
            unionUserInfo.setAccess_token(accessToken);
            unionUserInfo.setUnion_user_id(union_user_id);
            EvdelixSdkApi.onLoginRsp(mActivity, unionUserInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The superclass is called even when parsing fails; in that case EvdelixSdkApi.onLoginRsp is
        // skipped. A missing loginInfo, token or uid key throws JSONException here.
        return super.onLoginRsp(loginRsp);
    }

    /**
     * 透传 SDK init接口
     */
    @Override
    public void init(final Activity activity, boolean isTestChannel, final IDispatcherCb initCb) {
        LogUtil.d("UnionRebuild init");
        EvdelixSdkApi.init(activity);
        // The listener registered here is the only place logout results are reported, because
        // logout passes a callback that does nothing.
        EvdelixSdkApi.setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.d("UnionRebuild setLogoutCallBack onSuccess");
                if (logoutCb != null) {
                    LogUtil.d("UnionRebuild logoutCb");
                    logoutCb.onFinished(22, null);
                } else if(accountActionListener != null){
                    LogUtil.d("UnionRebuild accountActionListener");
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String s) {
                LogUtil.d("UnionRebuild setLogoutCallBack onFailure");
                // When no logout call is pending, a failure is not reported anywhere.
                if (logoutCb != null) {
                    logoutCb.onFinished(23, null);
                }
            }
        });
        // initCb receives 0 on success and 8 on failure, with no payload in either case.
        EvdelixSdkApi.initSdk(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.d("UnionRebuild init onSuccess");
                initCb.onFinished(0, null);
            }

            @Override
            public void onFailure(String s) {
                LogUtil.d("UnionRebuild init onFailure : " + s);
                initCb.onFinished(8, null);
            }
        });
        // Stored after both SDK calls have been issued.
        mActivity = activity;
    }

    /**
     * 透传 SDK login接口
     */
    @Override
    public void login(Activity activity, final IDispatcherCb cb, IAccountActionListener accountActionListener) {
        // The superclass handles the listener first; clearing logoutCb then sends later SDK logout
        // events to that listener.
        super.login(activity, cb, accountActionListener);
        logoutCb = null;
        LogUtil.d("UnionRebuild  login");
        EvdelixSdkApi.login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                LogUtil.i("UnionRebuild login success");
                String authorizeCode = loginResponse.getAuthorizeCode();
                LogUtil.i("UnionRebuild authorize_code received");
                // A new DLUserInfo replaces the previous one on each successful login; the name is
                // empty and the authorize code becomes the session id.
                dLUserInfo = new DLUserInfo();
                dLUserInfo.uid = loginResponse.getUnionUserAccount();
                dLUserInfo.name = "";
                dLUserInfo.sessionID = authorizeCode;

                // mChannelId is supplied by the superclass; the built JSON is delivered with code
                // 0.
                JSONObject json = JsonMaker.makeLoginResponse(dLUserInfo.uid, dLUserInfo.name, dLUserInfo.sessionID, mChannelId, false, "");
                cb.onFinished(0, json);
                LogUtil.d("userInfo = " + dLUserInfo);
            }

            @Override
            public void onFailure(String s) {
                LogUtil.d("UnionRebuild login onFailure : " + s);
                // Any login failure is reported as code 4 with no payload, and the SDK message is
                // only logged.
                cb.onFinished(4, null);
            }
        });

    }

    /**
     * 透传 SDK logout接口
     */
    @Override
    public void logout(Activity activity, final IDispatcherCb cb) {
        LogUtil.d("UnionRebuild logout");
        // Stored before the SDK call so the logout listener registered in init can reach cb, even
        // if the SDK reports the result during the call.
        logoutCb = cb;
        // These callbacks are intentionally empty; the result arrives through the listener set in
        // init.
        EvdelixSdkApi.logout(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * 打开用户中心，此渠道不处理
     */
    @Override
    public void openUserCenter(Activity activity, IDispatcherCb callback) {

    }


    /**
     * 透传 SDK pay接口
     *
     * @param activity     activity
     * @param orderId      orderId
     * @param roleId       roleId
     * @param roleName     roleName
     * @param roleLevel    roleLevel
     * @param serverId     serverId
     * @param payInfo      payInfo 商品描述
     * @param realPayMoney realPayMoney 总金额
     * @param notifyUrl    notifyUrl 异步回调地址
     * @param cb           回调
     */
    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel, String serverId, String serverName, String productName, String productID, String payInfo, int productCount, int realPayMoney, String notifyUrl, String extra_info, IDispatcherCb cb) {
        // Maps the dispatcher's order fields onto PayInfo. roleLevel, serverName and extra_info
        // are not forwarded.
        PayInfo mPayInfo = new PayInfo();
        mPayInfo.setOut_trade_no(orderId);
        mPayInfo.setTotal_charge(realPayMoney);
        mPayInfo.setAccess_token(accessToken);
        mPayInfo.setAsync_callback_url(notifyUrl);
        mPayInfo.setProduct_id(productID);
        mPayInfo.setProduct_name(productName);
        mPayInfo.setProduct_amount(productCount);
        mPayInfo.setProduct_desc(payInfo);
        // Integer arithmetic truncates the rate: 60 items for 600 gives 6000 / 600 = 10, and 1
        // item for 3 gives 100 / 3 = 33. A realPayMoney of zero throws ArithmeticException here,
        // before pay is called.
        mPayInfo.setRate(productCount * 100 / realPayMoney);
        mPayInfo.setRole_id(roleId);
        mPayInfo.setRole_name(roleName);
        mPayInfo.setServer_id(serverId);

        // The order id is sent both as out_trade_no and as the extend field.
        mPayInfo.setExtend(orderId);
        EvdelixSdkApi.pay(activity, mPayInfo, new UnionCallBack<Void>() {
            @Override
            public void onSuccess(Void t) {
                LogUtil.d("UnionRebuild buy onSuccess");
                // Success gives code 0; failure gives code 11, with the SDK message only logged.
                cb.onFinished(0, null);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("UnionRebuild buy onFailure : " + msg);
                cb.onFinished(11, null);
            }
        });
    }

    /**
     * 透传 SDK exit接口
     */
    @Override
    public void exit(final Activity activity, final IDispatcherCb cb) {
        LogUtil.d("UnionRebuild exit");
        EvdelixSdkApi.exit(activity, new ExitCallBack() {
            // Both outcomes report code 25; the JSON content field distinguishes continuing (33)
            // from exiting (32).
            @Override
            public void onContinueGame() {
                LogUtil.d("UnionRebuild exit onContinueGame 继续游戏");
                JSONObject cbJSon = new JSONObject();
                try {
                    cbJSon.put("msg", "继续游戏");
                    cbJSon.put("content", 33);
                    cbJSon.put("extra", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFinished(25, cbJSon);
            }

            @Override
            public void onExitGame() {
                LogUtil.d("UnionRebuild exit onExitGame 退出游戏");
                JSONObject cbJSon = new JSONObject();
                try {
                    cbJSon.put("msg", "退出游戏");
                    cbJSon.put("content", 32);
                    cbJSon.put("extra", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cb.onFinished(25, cbJSon);
            }
        });
    }

    /**生命周期以及SDK初始化回调*/

    @Override
    public void onCreate(Activity activity) {
        LogUtil.d("UnionRebuild onCreate");
        // Each lifecycle method below calls EvdelixSdkApi before the superclass; onRestart also
        // logs only after forwarding.
        EvdelixSdkApi.onCreate(activity, null);
        super.onCreate(activity);
    }
    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        LogUtil.d("UnionRebuild onResume");
        EvdelixSdkApi.onResume(activity);
        super.onResume(activity, cb);
    }
    @Override
    public void onPause(Activity activity) {
        LogUtil.d("UnionRebuild onPause");
        EvdelixSdkApi.onPause(activity);
        super.onPause(activity);
    }
    @Override
    public void onStart(Activity activity){
        LogUtil.d("UnionRebuild onStart");
        EvdelixSdkApi.onStart(activity);
        super.onStart(activity);
    }
    @Override
    public void onStop(Activity activity){
        LogUtil.d("UnionRebuild onStop");
        EvdelixSdkApi.onStop(activity);
        super.onStop(activity);
    }
    @Override
    public void onDestroy(Activity activity){
        LogUtil.d("UnionRebuild onActivityDestroy");
        EvdelixSdkApi.onDestroy(activity);
        super.onDestroy(activity);
    }
    @Override
    public void onRestart(Activity activity){
        EvdelixSdkApi.onRestart(activity);
        LogUtil.d("UnionRebuild onRestart");
        super.onRestart(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        LogUtil.d("UnionRebuild onActivityResult");
        // EvdelixSdkApi receives only the request data, not the activity.
        EvdelixSdkApi.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**获取全局Application对象*/
    @Override
    public void onApplicationEvent(int type, Object... objects) {
        super.onApplicationEvent(type, objects);
        // Only event type 2 is forwarded, and it requires objects[0] to be an Application; other
        // types reach only the superclass.
        if (2 == type) {
            Application application = (Application) objects[0];
            EvdelixSdkApi.onApplicationCreate(application);
        }
    }

    /**
     * Nothing is forwarded and the superclass is not called.
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void uploadUserData(Activity context, JSONObject userDataJSON) {
        super.uploadUserData(context, userDataJSON);
        // optInt yields 0 when action is missing or not numeric, so such records reach only the
        // superclass; actions 1, 2, 3 and 5 are also sent to the SDK.
        int type = userDataJSON.optInt("action");
        if(type == 2 || type == 3 || type == 1 || type == 5){
            EvdelixSdkApi.uploadUserData(context, userDataJSON);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Unlike the lifecycle methods, the superclass runs first here.
        EvdelixSdkApi.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 打开小游戏回调方法
     */
    @Override
    public void openMiniGame(final IDispatcherCb cb) {
        // The SDK's integer code is passed through unchanged; on failure cb is never called.
        EvdelixSdkApi.openMiniGame(null, new UnionCallBack<Integer>() {
            @Override
            public void onSuccess(Integer code) {
                cb.onFinished(code, null);
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * Configuration changes are neither forwarded nor passed to the superclass.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
