/*
 * Bridges the game's native layer (API, Global) to a channel SDK reached through ChannelInterface.
 * It initialises the SDK and forwards login, role reports, payments, logout, exit and the activity
 * lifecycle, always with Global.main as the activity. Init is asynchronous, and hasInit gates
 * reportRole, login, onLoginRsp and charge. A login requested before init succeeds is deferred
 * through waitForLogin and replayed from the init callback. Successful logins go back to the
 * native side as JSON through API.call("loginSuccess"), while a failed login or an SDK-reported
 * logout ends in reload.
 */
package com.lz.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.lz.API;
import com.lz.Global;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdelixSDKAdapter1 extends DefaultSDKAdapter {
    public static final String TAG = "EVDELIX_SDK_1";

    /**
     * Set only by the init callback: true after retCode 0, false after any other code, and false
     * until the callback first runs.
     */
    public boolean hasInit;
    /**
     * Marks a login() call that arrived before init succeeded, so the init callback can replay it.
     */
    public boolean waitForLogin = false;

    @Override
    public void init() {
        ChannelInterface.init(Global.main, true, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                // On success the pending login runs before the flag is cleared; hasInit is already
                // true, so that login() goes straight to the SDK and does not set the flag again.
                if (retCode == 0) {
                    hasInit = true;
                    if (waitForLogin) {
                        login();
                        waitForLogin = false;
                    }
                } else {
                    hasInit = false;
                    Log.d(TAG, "SDK接口初始化失败");
                }
            }
        });
    }

    /**
     * Back presses, configuration changes, exit info and record calls are left empty here, so none
     * of them reach the channel SDK.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void setExitInfo(String jsonValue) {

    }

    @Override
    public void record(String jsonValue) {

    }

    @Override
    public void reportRole(String jsonValue) {
        // Unlike login, a role report made before init is dropped, not queued.
        if (!hasInit) {
            Log.d(TAG, "SDK接口未初始化就尝试上报角色信息");
            return;
        }
        try {
            // Only malformed jsonValue throws here; the opt getters never do, so missing keys
            // become "" with optString, 0 with optInt and null with opt.
            JSONObject json = new JSONObject(jsonValue);
            HashMap<String, Object> data = new HashMap<>();
            data.put("action", json.optInt("action"));
            data.put("serverID", json.optString("server_id"));
            data.put("serverName", json.optString("server_name"));
            data.put("roleID", json.optString("role_id"));
            data.put("roleName", json.optString("role_name"));
            data.put("roleLevel", json.optString("role_level"));
            // Gender and power keep whatever JSON type the caller sent, or null, while most other
            // fields are coerced to strings.
            data.put("roleGender", json.opt("role_gender"));
            data.put("rolePower", json.opt("role_power"));
            data.put("vipLevel", json.optString("vip_level"));
            data.put("role_create_time", json.optString("role_create_time"));
            data.put("role_update_time", json.optString("role_update_time"));
            data.put("roleType", json.optString("role_type"));
            data.put("balance", json.optString("balance"));
            // Snake-case native keys are renamed for the SDK: party_* become roleAssociation*,
            // camp_* become roleCamp*, transfer_server_* become zoneId and zoneName, and the two
            // time fields keep their names.
            data.put("roleAssociationName", json.optString("party_name"));
            data.put("roleAssociationId", json.optString("party_id"));
            data.put("roleAssociationRank", json.optString("party_rank"));
            data.put("roleAssociationPosition", json.optString("party_position"));
            data.put("roleCampName", json.optString("camp_name"));
            data.put("roleCampId", json.optString("camp_id"));
            data.put("zoneId", json.optString("transfer_server_id"));
            data.put("zoneName", json.optString("transfer_server_name"));
            ChannelInterface.uploadUserData(Global.main, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //重启游戏
    @Override
    public void reload() {
        // Asks the native side to restart the game, then shows loading through the inherited
        // showLoading.
        API.call("reload", null);
        showLoading();
    }


    @Override
    public void login() {
        // The request is remembered rather than lost; the init callback calls login() again once
        // retCode 0 arrives.
        if (!hasInit) {
            Log.d(TAG, "SDK接口未初始化就尝试登录");
            waitForLogin = true;
            return;
        }
        // The first callback handles this login's result; the listener can fire later, whenever
        // the SDK reports that the account was logged out.
        ChannelInterface.login(Global.main, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 0) {
                    try {
                        JSONObject json = new JSONObject();
                        // Merges game and channel identifiers from ChannelInterface with
                        // session_id and uid from the login response, giving one object with seven
                        // keys for the native side.
                        json.put("game_id", ChannelInterface.getGameId());
                        json.put("channel_id", ChannelInterface.getChannelID());
                        json.put("game_name", ChannelInterface.getGameName());
                        json.put("game_ver", ChannelInterface.getGameVersion());
                        json.put("game_channel_id", ChannelInterface.getGameChannelId());
                        json.put("session_id", data.optString("session_id"));
                        json.put("uid", data.optString("uid"));
                        loginSuccess(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-zero login code restarts the game instead of retrying the login.
                    reload();
                }
            }
        }, new ActionListenerAdapter() {
            @Override
            public void onAccountLogout() {
                Log.d(TAG, "账户注销");
                logoutSuccess();
            }
        });
    }

    //给原生返回登录成功的消息
    public void loginSuccess(JSONObject data) {
        API.call("loginSuccess", data.toString());
    }

    @Override
    public void onLoginRsp(String jsonValue) {
        // Calls made before init are dropped, not forwarded later.
        if (!hasInit) {
            Log.d(TAG, "SDK接口未初始化就尝试调用二次登录成功接口");
            return;
        }
        ChannelInterface.onLoginRsp(jsonValue);
    }

    @Override
    public void logout() {
        // Not gated by hasInit, unlike login and charge.
        ChannelInterface.logout(Global.main, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                // Only code 22 counts as success; any other code is just logged and the current
                // session stays.
                if (22 == retCode) {
                    Log.e(TAG, "退出账户成功");
                    logoutSuccess();
                } else {
                    Log.e(TAG, "退出账户失败");
                }
            }
        });
    }

    //退出成功之后, 需要调用本方法给原生
    public void logoutSuccess(){
        // The native side is told by restarting the game through reload.
        reload();
    }

    @Override
    public void charge(String jsonValue) {
        // A charge made before init is dropped with only a log line.
        if (!hasInit) {
            Log.d(TAG, "SDK接口未初始化就尝试充值");
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonValue);
            // product_count and real_pay_money use optInt, so a missing value becomes 0 and a
            // value such as 9.9 becomes 9.
            ChannelInterface.buy(
                    Global.main,
                    json.optString("order_id"),
                    json.optString("role_uid"),
                    json.optString("role_name"),
                    json.optString("role_level"),
                    json.optString("server_id"),
                    json.optString("server_name"),//角色所在服务器名字
                    json.optString("product_name"),
                    json.optString("product_id"),
                    json.optString("pay_info"),//从服务器提供的支付相关信息
                    json.optInt("product_count"),
                    json.optInt("real_pay_money"),
                    json.optString("notify_url"),
                    json.optString("extra_data"),
                    new IDispatcherCb() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            // retCode is ignored, so every result logs the same line and nothing
                            // is reported back to the native side.
                            Log.d(TAG, "充值接口调用成功");
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit() {
        // Kept in a final local so both the SDK callback and the dialog listeners can use it.
        final Activity act = Global.main;
        ChannelInterface.exit(act, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                switch (retCode) {
                    case 25:
                        Log.d(TAG, "channel has exit ui");
                        // content defaults to 33 when absent, and 33 leaves the game running; any
                        // other value, for example 34, exits through doExit.
                        int content = data.optInt("content", 33);
                        if (content == 33) {
                            break;
                        }
                        doExit();
                        break;
                    case 26:
                        // For code 26 the game shows its own confirm dialog: the positive button
                        // only dismisses it, and the negative button dismisses it and exits. Codes
                        // other than 25 and 26 do nothing.
                        new AlertDialog.Builder(act)
                        .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doExit();
                            }
                        }).setMessage("确定要退出游戏吗？").create().show();
                        break;
                }
            }
        });
    }

    //直接在本方法中执行退出操作
    public void doExit(){
        // The Handler binds to the calling thread's Looper, so doExit must run on a thread that
        // has one; teardown happens 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When nativeAndroid is null, exitGame is skipped, but the activity is still
                // finished and the process is ended.
                if (null != Global.nativeAndroid) {
                    Global.nativeAndroid.exitGame();
                }
                Global.main.finish();
                System.exit(0);
            }
        }, 300);
    }

    @Override
    public void onCreate() {
        // Each lifecycle forward passes Global.main, not an activity argument, so Global.main must
        // be set before these run.
        ChannelInterface.onCreate(Global.main);
    }

    @Override
    public void onStart() {
        ChannelInterface.onStart(Global.main);
    }

    @Override
    public void onPause() {
        ChannelInterface.onPause(Global.main);
    }

    @Override
    public void onResume() {
        ChannelInterface.onResume(Global.main);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        ChannelInterface.onNewIntent(Global.main, newIntent);
    }

    @Override
    public void onStop() {
        ChannelInterface.onStop(Global.main);
    }

    @Override
    public void onDestroy() {
        ChannelInterface.onDestroy(Global.main);
    }

    @Override
    public void onRestart() {
        ChannelInterface.onRestart(Global.main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelInterface.onActivityResult(Global.main, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ChannelInterface.onWindowFocusChanged(Global.main, hasFocus);
    }

    /**
     * Saved state is not forwarded to the channel SDK.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        ChannelInterface.onRequestPermissionsResult(Global.main, requestCode, permissions, grantResults);
    }
}
