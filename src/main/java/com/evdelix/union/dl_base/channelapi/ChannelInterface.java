/*
 * Static entry point that forwards a game's SDK calls to a channel implementation held in
 * `_channelAPI`. `loadChannelImp` creates that implementation by reflection, and `init` later
 * depends on it being set. `init` sets up retry handling and device info, asks for phone
 * permission and then storage permission, sends a device request, and runs an update check. Only
 * after all that does it call the channel's own init, and a retCode of 0 from it sets `isInit`.
 * Most account and pay calls check `isInit` first, and most lifecycle calls are posted to the UI
 * thread. `buy` creates a server order first and hands the returned order number and callback
 * address to the channel's pay API.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdelix.CommonListener;
import com.evdelix.UpdateApi2;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.net_retry.EvdelixRetryManager;
import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.net_retry.callback.IRetryBeforeListener;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_base.utils.IPermissionCallback;
import com.evdelix.union.dl_base.utils.PermissionTools;
import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道的SDK API接口，包括初始化、登录、支付、登出、切换账号、退出等接口
 * 
 */
public class ChannelInterface {
    /**
     * Activity对象
     */
    public static Activity sActivity;
    /**
     * 内支付、登陆等接口类
     */
    private static ChannelAPI _channelAPI = null;
    /**
     * 是否是调试模式
     */
    private static boolean isDebug = false;
    /**
     * SDK是否初始化成功
     */
    private static boolean isInit = false;
    /**
     * Set to true once the storage-permission step has ended, whether it was granted or not.
     * `onResume` and `onPause` forward nothing to the channel until this flag is true.
     */
    public static boolean isRequestPermission = false;

    /**
     * Reset to 0 when an order request succeeds in `buy`; no other method in this class writes it.
     */
    public static int retryTimes = 0;

    /**
     * Shared update helper. `checkUpdate` must call back before channel init runs, `showUpdate`
     * must call back before `login` runs, and `onDestroy` releases it.
     */
    private static IUpdateApi updateApi = new UpdateApi2();

    /**
     * SDK initialization
     * 
     * @param activity
     * @param debug
     *            是否为调试模式
     * @param cb
     *            初始化结果回调
     */
    public static void init(final Activity activity, final boolean debug,
            final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface AgentSDK init");
        LogUtil.d("ChannelInterface DEBUG MODE: " + debug);
        // Stored before the asynchronous permission chain starts, because
        // `requestStoragePermission` later reads `isDebug` instead of the `debug` argument.
        sActivity = activity;
        isDebug = debug;
        // The retry manager is set up with a listener that only logs each model before a retry.
        EvdelixRetryManager.getInstance().init(activity,
                new IRetryBeforeListener() {
                    @Override
                    public void onBefore(EvdelixRetryModel evdelixRetryModel) {
                        LogUtil.d("onBefore==>" + evdelixRetryModel.toString());
                    }
                });
        DeviceInfo.getInstance().init(activity);
        // Both the granted and the denied outcome go on to the storage request, so a refused phone
        // permission does not stop init. The caller's `cb` fires only at the very end of the
        // chain.
        PermissionTools.getInstance().requestReadPhonePermission(activity,
                new IPermissionCallback() {
                    @Override
                    public void onPermissionSuccess() {
                        LogUtil.d("requestReadPhonePermission onPermissionSuccess");
                        requestStoragePermission(activity, cb);
                    }

                    @Override
                    public void onPermissionFail() {
                        LogUtil.d("requestReadPhonePermission onPermissionFail");
                        requestStoragePermission(activity, cb);
                    }
                });
    }

    /**
     * Second permission step. Either outcome calls `initChannel` with the stored `isDebug` and
     * then sets `isRequestPermission`, so lifecycle forwarding opens only once init has been
     * started.
     */
    private static void requestStoragePermission(final Activity activity,
            final IDispatcherCb cb) {
        PermissionTools.getInstance().requestStoragePermission(activity,
                new IPermissionCallback() {
                    @Override
                    public void onPermissionSuccess() {
                        LogUtil.d("requestStoragePermission onPermissionSuccess");
                        initChannel(activity, isDebug, cb);
                        isRequestPermission = true;
                    }

                    @Override
                    public void onPermissionFail() {
                        LogUtil.d("requestStoragePermission onPermissionFail");
                        initChannel(activity, isDebug, cb);
                        isRequestPermission = true;
                    }
                });
    }

    /**
     * Runs two independent steps: a device request whose result is only logged, and the update
     * check, whose callback is the only path on to `toInit`.
     */
    private static void initChannel(final Activity activity,
            final boolean debug, final IDispatcherCb cb) {
        LogUtil.e("initChannel");
        Map<String, Object> verify = new HashMap<>();
        // Sent with an empty parameter map. Neither `onSuccess` nor `onFail` changes any state or
        // blocks init.
        RequestManager.request("https://api.union.example/v1/device/info", verify,
                new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject result) {
                        if (result != null) {
                            LogUtil.d("init onSuccess" + result.toString());
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String desc) {
                        LogUtil.d("init onFail code:" + errorCode + ","
                                + "error" + desc);
                    }
                });

        Log.e("_update_", "===>ON");
        // The object passed to `result` is ignored, so channel init goes ahead whatever the update
        // check reports.
        updateApi.checkUpdate(activity, new CommonListener() {

            @Override
            public void result(Object o) {
                toInit(activity, debug, cb);
            }
        });

    }

    /**
     * Dereferences `_channelAPI`, so `loadChannelImp` must already have set it. Only retCode 0
     * sets `isInit`. Any other code is still passed to `cb` but leaves `isInit` false, so the
     * guarded methods keep throwing. For example, a channel result of (0, data) makes `isInit`
     * true, and then `cb` receives (0, data).
     */
    private static void toInit(final Activity activity, final boolean debug,
            final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.init(activity, debug, new IDispatcherCb() {
                    @Override
                    public void onFinished(final int retCode,
                            final JSONObject data) {
                        LogUtil.d("ChannelInterface AgentSDK init retCode = "
                                + retCode);
                        if (retCode == 0) {
                            isInit = true;
                        }
                        // The result is posted back through `runOnUiThread`, so the game's `cb`
                        // runs on the UI thread even if the channel reports from another thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("ChannelInterface  init onFinished");
                                cb.onFinished(retCode, data);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 
     * @brief 返回用户uid
     */
    public static String getUid() {
        // Not guarded by `isInit`. `buy` calls this method to fill the `user_id` field of the
        // order request.
        LogUtil.d("ChannelInterface getUid");
        return _channelAPI.getUserAPI().getUid();
    }

    /**
     * 
     * @brief 是否登陆。若返回true，表示用户已经登陆
     */
    public static boolean isLogined() {
        LogUtil.d("ChannelInterface isLogined");
        // isLogined, getToken, getPayToken, onLoginRsp, buy, logout and isSupportSwitchAccount
        // throw EvdelixRuntimeException on the caller's thread until init has reported retCode 0.
        if (!isInit) {
            throw new EvdelixRuntimeException("invoke isLogined, sdk not init");
        }
        return _channelAPI.getUserAPI().isLogined();
    }

    /**
     * 
     * @brief 获取渠道token
     */
    public static String getToken() {
        LogUtil.d("ChannelInterface  getToken");
        if (!isInit) {
            throw new EvdelixRuntimeException("invoke getToken, sdk not init");
        }
        return _channelAPI.getUserAPI().getToken();
    }

    /**
     * 
     * @brief 获取支付所有的渠道token
     */
    public static String getPayToken() {
        LogUtil.d("ChannelInterface getPayToken");
        if (!isInit) {
            throw new EvdelixRuntimeException("invoke getPayToken, sdk not init");
        }
        return _channelAPI.getPayAPI().getPayToken();
    }

    /**
     * 
     * @brief 透传
     * @param rsp
     */
    public static boolean onLoginRsp(String rsp) {
        LogUtil.d("ChannelInterface onLoginRsp, rsp=" + rsp);
        if (!isInit) {
            throw new EvdelixRuntimeException("invoke onLoginRsp, sdk not init");
        }
        return _channelAPI.getUserAPI().onLoginRsp(rsp);
    }

    /**
     * 登录
     * 
     * @param activity
     * @param cb
     *            登录结果回调
     * @param accountActionListener
     *            注销等监听的回调
     */
    public static void login(final Activity activity, final IDispatcherCb cb,
            final IAccountActionListener accountActionListener) {
        // `login` has no `isInit` check of its own. Nothing happens until `showUpdate` calls back,
        // and after that game action 13 is reported with an empty payload before the channel login
        // starts.
        updateApi.showUpdate(activity, new CommonListener() {

            @Override
            public void result(Object o) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataReportManager.reportGameActionData(13, "");
                        LogUtil.d("ChannelInterface login");
                        // This runnable is already on the UI thread, and Android's `runOnUiThread`
                        // runs the action at once in that case, so the nesting does not delay the
                        // login.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The channel's login result is forwarded to `cb` unchanged, with
                                // the same retCode and data.
                                _channelAPI.getUserAPI().login(activity,
                                        new IDispatcherCb() {
                                            @Override
                                            public void onFinished(
                                                    int retCode,
                                                    JSONObject data) {
                                                cb.onFinished(retCode,
                                                        data);
                                            }
                                        }, new ActionListenerAdapter() {
                                            @Override
                                            public void onAccountLogout() {
                                                // The cached user info is marked as logged out
                                                // before the game's listener is told, so the game's
                                                // handler sees the updated state. Nothing is cleared
                                                // when the user info is null.
                                                if (_channelAPI.getUserAPI()
                                                        .getUserInfo() != null) {
                                                    LogUtil.d("setIsLogined for false");
                                                    _channelAPI
                                                            .getUserAPI()
                                                            .getUserInfo()
                                                            .setIsLogined(false);
                                                }
                                                accountActionListener
                                                        .onAccountLogout();
                                            }
                                        });
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Overload that passes a login platform to the channel. Here the `isInit` check runs inside
     * the posted runnable, so the exception is raised on the UI thread and not at the call site.
     */
    @Deprecated
    private static void login(final Activity activity,
            final String loginPlatform, final IDispatcherCb cb,
            final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ChannelInterface login,loginPlatform is "
                        + loginPlatform);
                if (!isInit) {
                    throw new EvdelixRuntimeException(
                            "invoke login, sdk not init");
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, loginPlatform,
                                cb, new ActionListenerAdapter() {
                                    @Override
                                    public void onAccountLogout() {
                                        if (_channelAPI.getUserAPI()
                                                .getUserInfo() != null) {
                                            LogUtil.d("setIsLogined for false");
                                            _channelAPI.getUserAPI()
                                                    .getUserInfo()
                                                    .setIsLogined(false);
                                        }
                                        accountActionListener
                                                .onAccountLogout();
                                    }
                                });
                    }
                });
            }
        });

    }

    /**
     * 充值
     * 
     * @param activity
     * @param orderId
     *            游戏商的订单号
     * @param roleUid
     *            游戏角色UID
     * @param roleName
     *            游戏角色名字
     * @param roleLevel
     *            游戏角色等级
     * @param serverId
     *            服务器ID
     * @param serverName
     *            区服名称
     * @param productName
     *            道具名称
     * @param productID
     *            道具ID
     * @param payInfo
     *            扩展字段
     * @param productCount
     *            道具数量
     * @param realPayMoney
     *            实际支付金额
     * @param notifyUrl
     *            服务器返回充值结果的url
     * @param extra_data
     *            游戏扩展数据
     * @param cb
     *            充值结果回调
     */
    public static void
            buy(final Activity activity, final String orderId,
                    final String roleUid, final String roleName,
                    final String roleLevel, final String serverId,
                    final String serverName, final String productName,
                    final String productID, final String payInfo,
                    final int productCount, final int realPayMoney,
                    final String notifyUrl,
                    final String extra_data, final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface buy begin");
        // The init check comes before the progress dialog. The dialog is indeterminate and cannot
        // be cancelled, and each of the two order callbacks dismisses it.
        if (!isInit) {
            throw new EvdelixRuntimeException("invoke buy, sdk not init");
        }
        final ProgressDialog progressDialog = ProgressDialog.show(activity,
                null, "生成订单中……", true, false);
        if (activity == null || _channelAPI == null) {
            LogUtil.d("activity or _channelAPI is null");
        }
        LogUtil.e("orderId=" + orderId + "\n" + "roleId=" + roleUid + "\n"
                + "roleName=" + roleName + "\n" + "serverId=" + serverId + "\n"
                + "productName=" + productName + "\n" + "productId="
                + productID + "\n" + "payInfo=" + payInfo + "\n"
                + "productCount=" + productCount + "\n" + "realPayMoney="
                + realPayMoney + "\n" + "notifyUrl=" + notifyUrl + "\n");
        LogUtil.e("下单请求1");
        // Builds the order request for the server. `user_id` comes from the channel's uid,
        // `trade_sn` is the game's `orderId` and `amount` is `realPayMoney`. `payInfo` and
        // `productCount` are not sent here, only passed to the channel later.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", getUid());// 必填
        map.put("game_role_id", roleUid);// 必填
        map.put("game_role_name", roleName);// 必填
        map.put("server_id", serverId);// 必填
        map.put("server_name", serverName);// 必填
        map.put("goods_id", productID);// 必填
        map.put("goods_name", productName);// 必填
        map.put("trade_sn", orderId);// 必填
        map.put("amount", realPayMoney);// 必填
        map.put("callback_url", notifyUrl);// 必填
        map.put("game_role_level", roleLevel);// 必填
        // `TextUtils.isEmpty` is true for both null and "", so `extra_data` is added only when it
        // holds text.
        if (!TextUtils.isEmpty(extra_data)) {
            map.put("extra_data", extra_data);
        }

        // On failure the game gets retCode 11 with a `msg` built as desc + ",code :" + errorCode.
        // For example, desc "timeout" with code 500 gives "timeout,code :500". Any exception while
        // building that JSON is printed and `cb` is not called.
        RequestManager.request("https://api.union.example/v1/payment/order", map,
                new HttpCallback<JSONObject>() {

                    @Override
                    public void onFail(int errorCode, String desc) {
                        LogUtil.e("下单结果：" + desc);
                        progressDialog.dismiss();// 关闭ProgressDialog
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", desc + ",code :" + errorCode);
                            cb.onFinished(11,
                                    jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        progressDialog.dismiss();
                        // A successful response resets the shared retry counter, whether or not
                        // the order data turns out to be usable.
                        retryTimes = 0;
                        JSONObject payErrSub4Customer = new JSONObject();
                        try {
                            LogUtil.d("请求独代下单结果：" + String.valueOf(jsonObject));
                            if (jsonObject != null) {
                                String order_sn = jsonObject
                                        .optString("order_sn");
                                String callback_url = jsonObject
                                        .optString("callback_url");
                                // Both fields must be non-empty. The server's `order_sn` then
                                // replaces the game's `orderId` and its `callback_url` replaces
                                // `notifyUrl` in the channel pay call, and every other argument
                                // passes through as the game gave it.
                                if (!TextUtils.isEmpty(order_sn) && !TextUtils.isEmpty(callback_url)) {
                                    // 使用服务端返回的订单号和回调地址调起渠道支付
                                    _channelAPI.getPayAPI()
                                    .buy(activity,
                                            order_sn,
                                            roleUid,
                                            roleName,
                                            roleLevel,
                                            serverId,
                                            serverName,
                                            productName,
                                            productID,
                                            payInfo,
                                            productCount,
                                            realPayMoney,
                                            callback_url, extra_data,
                                            new IDispatcherCb() {
                                                @Override
                                                public void onFinished(
                                                        int retCode,
                                                        final JSONObject data) {
                                                    // The channel's result code reaches the game, but
                                                    // its data is dropped and null is sent in its place.
                                                    cb.onFinished(retCode,
                                                          null);
                                                }
                                            });
                            } else {
                                // Reached when the server answered but left out `order_sn` or
                                // `callback_url`, or sent them empty. The game gets retCode 11
                                // with a message naming the two fields.
                                payErrSub4Customer.put("msg", "order_sn 或者 callback_url 为空");
                                cb.onFinished(11,payErrSub4Customer);
                            }
                            } else {
                                // A null response body is reported as retCode 11 with a generic
                                // payment-failure message.
                                payErrSub4Customer.put("msg", "支付失败");
                                cb.onFinished(11,payErrSub4Customer);
                            }
                        } catch (JSONException e) {
                            // Reached only if `put` fails, so the object passed on may not hold a
                            // `msg` entry yet.
                            cb.onFinished(11,payErrSub4Customer);
                        }
                    }

                });
    }

    /**
     * 注销，退出到未登录状态
     * 
     * @param activity
     * @param cb
     *            详见错误码
     */
    public static void logout(final Activity activity, final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface logout");
        // The init check runs on the caller's thread before anything is posted, so a call made too
        // early throws to the caller.
        if (!isInit) {
            throw new EvdelixRuntimeException("invoke logout, sdk not init");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().logout(activity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int result,
                            JSONObject data) {
                        // Result 22 is the only code that clears the cached logged-in flag. Every
                        // result, 22 or not, is still passed to `cb` unchanged.
                        if (result == 22) {
                            if (_channelAPI.getUserAPI().getUserInfo() != null) {
                                _channelAPI.getUserAPI().getUserInfo()
                                        .setIsLogined(false);
                            }
                        }
                        cb.onFinished(result, data);
                    }
                });
            }
        });

    }

    /**
     * 是否支持切换账户
     */
    public static boolean isSupportSwitchAccount() {
        LogUtil.d("ChannelInterface isSupportSwitchAccount");
        // Guarded in the same way as the other account queries, then answered directly by the
        // channel's user API.
        if (!isInit) {
            throw new EvdelixRuntimeException(
                    "invoke isSupportSwitchAccount, sdk not init");
        }
        return _channelAPI.getUserAPI().isSupportSwitchAccount();
    }

    /**
     * 切换账号
     * 
     * @param activity
     */
    public static boolean switchAccount(final Activity activity,
            final IDispatcherCb cb) {
        // The init check runs inside the posted runnable, so a call made too early throws on the
        // UI thread. The method still returns true at once, whatever the outcome of the switch.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInit) {
                    throw new EvdelixRuntimeException(
                            "invoke switchAccount, sdk not init");
                }
                _channelAPI.getUserAPI().switchAccount(activity, cb);
            }
        });

        return true;
    }

    /**
     * activity onResume事件
     * 
     * @param activity
     */
    public static void onResume(final Activity activity) {
        // Forwards nothing until the permission chain of `init` has finished, and nothing while no
        // channel is loaded. The channel's `onResume` result is ignored.
        if (isRequestPermission) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("onResume");
                    if (_channelAPI != null) {
                        _channelAPI.getUserAPI().onResume(activity,
                                new IDispatcherCb() {
                                    @Override
                                    public void onFinished(
                                            int result,
                                            JSONObject obj) {
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * activity onCreate事件
     * 
     * @param activity
     */
    public static void onCreate(final Activity activity) {
        // Unlike `onResume` and `onPause`, this call is not held back by `isRequestPermission`. It
        // only needs a loaded channel.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("onCreate");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onCreate(activity);
                }
            }
        });
    }

    /**
     * activity onPause事件
     * 
     * @param activity
     */
    public static void onPause(final Activity activity) {
        // Gated by `isRequestPermission` and a non-null channel, in the same way as `onResume`.
        if (isRequestPermission) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("onPause");
                    if (_channelAPI != null) {
                        _channelAPI.getUserAPI().onPause(activity);
                    }
                }
            });
        }
    }

    /**
     * activity onStop事件
     * 
     * @param activity
     */
    public static void onStop(final Activity activity) {

        // Posted to the UI thread and skipped when no channel has been loaded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("onStop");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onStop(activity);
                }
            }
        });

    }

    /**
     * activity onReatart事件
     * 
     * @param activity
     */
    public static void onRestart(final Activity activity) {

        // Posted to the UI thread and skipped when no channel has been loaded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("onRestart");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onRestart(activity);
                }
            }
        });

    }

    /**
     * activity destroy事件
     * 
     * @param activity
     */
    public static void onDestroy(final Activity activity) {
        // Device info and the update helper are released on the calling thread before the
        // channel's destroy is posted to the UI thread.
        DeviceInfo.getInstance().onDestroy(activity);
        updateApi.onDestroy(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("onActivityDestroy");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onDestroy(activity);
                }
            }
        });
    }

    public static void exit(final Activity activity, final IDispatcherCb cb) {
        // When no channel is loaded, the runnable does nothing and `cb` is never called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ChannelInterface exit");
                if (_channelAPI != null) {
                    _channelAPI.exit(activity, cb);
                }
            }
        });
    }

    public static void onApplicationEvent(int eventId, Object... params) {
        LogUtil.d("ChannelInterface onApplicationEvent");
        // Runs on the caller's thread, unlike the lifecycle calls above, and forwards the event id
        // and parameters to the channel API itself.
        _channelAPI.onApplicationEvent(eventId, params);
    }

    /**
     * 获取游戏ID
     */
    public static String getGameId() {
        // Read from the `UnionSdkInfo` singleton, so this works without a loaded channel or a
        // finished init.
        return UnionSdkInfo.getInstance().getGameId();
    }

    /**
     * 获取渠道号
     */
    public static String getChannelID() {
        return UnionSdkInfo.getInstance().getChannelId();
    }

    /**
     * 获取子渠道号
     */
    public static String getGameChannelId() {
        return UnionSdkInfo.getInstance().getGameChannelId();
    }

    /**
     * 获取游戏名称
     */
    public static String getGameName() {
        // Unlike the other getters, the name comes from `DeviceInfo`, which `init` prepares with
        // the activity.
        return DeviceInfo.getInstance().getAppName();
    }

    /**
     * 获取游戏版本号
     */
    public static String getGameVersion() {
        return UnionSdkInfo.getInstance().getVersionName();
    }

    /**
     * 
     * activity等的结果处理
     * 
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(final Activity activity,
            final int requestCode, final int resultCode, final Intent data) {
        // Posted to the UI thread and handed to the channel API itself, not to its user API.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.onActivityResult(activity, requestCode, resultCode,
                        data);
            }
        });
    }

    /**
     * 加载支持的渠道实现
     */
    public static void loadChannelImp() {
        LogUtil.d("ChannelInterface load channel implement");
        // Looks up `Instantializer` by its fixed name and calls its static no-argument
        // `instantialize` method, with a null receiver, and casts the result to `ChannelAPI`. Each
        // of the four reflection failures below is logged as a warning and leaves `_channelAPI` as
        // it was. The warning text says the error can be ignored when only the base package is
        // present.
        try {
            Class<?> instClass = Class
                    .forName("com.evdelix.union.dl_base.channelapi.Instantializer");
            Method m = instClass.getMethod("instantialize");
            _channelAPI = (ChannelAPI) m.invoke(null);
            LogUtil.d("ChannelInterface load real channel implement");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.w(
                    "while initing current channel imp, 如果只有母包，忽略这个错误. error: "
                            + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.w(
                    "while initing current channel imp, 如果只有母包，忽略这个错误. error: "
                            + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.w(
                    "while initing current channel imp, 如果只有母包，忽略这个错误. error: "
                            + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.w(
                    "while initing current channel imp, 如果只有母包，忽略这个错误. error: "
                            + e.getMessage());
        }
    }

    /**
     * 上传数据信息
     * 
     * @param activity
     * @param params
     */
    public static void uploadUserData(final Activity activity,
            final HashMap<String, Object> params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("ChannelInterface uploadUserData HashMap: "
                        + String.valueOf(params));
                // `optInt` returns 0 when `action` is missing, so a report with no action is
                // treated as below 6 and needs init. For example, action 6 goes through before
                // init, but action 3 throws on the UI thread.
                int action = new JSONObject(params).optInt("action");
                // action 小于 6 的上报要求SDK已初始化
                if (!isInit && action < 6) {
                    throw new EvdelixRuntimeException(
                            "invoke uploadUserData, sdk not init");
                }
                // A second `JSONObject` is built from the same map and passed to the channel.
                _channelAPI.getUserAPI().uploadUserData(activity,
                        new JSONObject(params));
            }
        });
    }

    public static void onStart(final Activity activity) {
        // Posted to the UI thread and forwarded straight to the channel's user API.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onStart(activity);
            }
        });
    }

    public static void onNewIntent(final Activity activity, final Intent intent) {
        // The new intent is forwarded on the UI thread together with the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onNewIntent(activity, intent);
            }
        });
    }

    public static void onWindowFocusChanged(final Activity activity,
            final boolean hasFocus) {
        // Passes null as the third argument to the channel's focus handler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onWindowFocusChanged(activity,
                        hasFocus, null);
            }
        });
    }

    public static void onRequestPermissionsResult(final Activity activity,
            final int requestCode, final String[] permissions,
            final int[] grantResults) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // `PermissionTools` is fed first, so any pending permission callbacks, such as
                // those in the init chain, can resolve. The same result is then passed to the
                // channel.
                PermissionTools.getInstance().onRequestPermissionsResult(
                        requestCode, permissions, grantResults);

                _channelAPI.getUserAPI().onRequestPermissionsResult(activity,
                        requestCode, permissions, grantResults);
            }
        });
    }

    public static void openMiniGame(IDispatcherCb cb) {

        // Called on the caller's thread, with no posting to the UI thread.
        _channelAPI.getUserAPI().openMiniGame(cb);
    }

    public static void onSaveInstanceState(final Activity activity,
            final Bundle outState) {
        // Posted to the UI thread, so when this is called from another thread the channel writes
        // to `outState` only later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onSaveInstanceState(activity, outState);
            }
        });

    }

    public static void onConfigurationChanged(final Activity activity,
            final Configuration newConfig) {
        // Posted to the UI thread and forwarded with the new configuration.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onConfigurationChanged(activity, newConfig);
            }
        });
    }


}
