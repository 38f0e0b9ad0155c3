/*
 * Sends login, role and click reports to a statistics service through RequestManager and reports
 * outcomes through IDispatcherCb. reportLoginDataRetry fills in the user's cached zeus user id,
 * keeps the user and callback in static fields and calls reportLoginData. A result code of -100
 * posts a delayed message, and the Handler then calls reportLoginDataRetry again with those
 * fields; any other code clears pending messages. Failed role reports are handed to
 * EvdelixRetryManager's queue, while click reports are sent once and only logged.
 */
package com.evdelix.union.dl_base.channelapi;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evdelix.net_retry.EvdelixRetryManager;
import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.net_retry.http.request.Request;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.NetworkClient;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataReportManager {
    /**
     * Maps an action number, written as a decimal string, to the event_tag sent by
     * reportGameActionData; initConfigMap fills it on the first click report.
     */
    public static HashMap<String, String> CON_MAP_STRING = new HashMap<>();

    public static class EventType {
        /**
         * 扮演。
         */
        public static final String ROLE_EVENT = "role";
        /**
         * 二次验证
         */
        public static final String SECOND_VERIFY = "second_verify";
    }

    /**
     * User of the latest reportLoginDataRetry call; the Handler reads it for each retry, so a
     * newer call replaces the user being retried.
     */
    private static DLUserInfo sLoginUserInfo;

    private static IDispatcherCb sLoginUserCb;

    /**
     * 上报登录数据
     */
    public static void reportLoginData(final DLUserInfo dlUserInfo, final IDispatcherCb cb) {
        LogUtil.d("reportLoginData start");
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", dlUserInfo.getUid());
        // A null zeus id is sent as an empty string, so the key is always present; reportRoleData
        // passes the getter's value unchanged.
        map.put("zeus_user_id", dlUserInfo.getZeusUserId() == null ? "" : dlUserInfo.getZeusUserId());
        String url = "https://api.report.example/v1/data/statistic";
        RequestManager.request(url, map, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtil.d("reportLoginData end " + result);
                if (result != null) {
                    String zeus_user_id = result.optString("zeus_user_id");
                    // optString returns "" for a missing key, so a body without zeus_user_id goes
                    // to handleFailResult with code 27, just like an empty id.
                    if (!TextUtils.isEmpty(zeus_user_id)) {
                        //update cache
                        CacheManager.saveZeusCacheData(dlUserInfo.getUid(), zeus_user_id);

                        // The id is wrapped as {"data": id} with code 0; SingleSDK.onLoginRsp
                        // reads it back through optString("data").
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("data", zeus_user_id);
                            cb.onFinished(0, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //返回异常
                        handleFailResult(cb, 27, "数据异常");
                    }
                }
            }

            // The failure code is passed through unchanged, so reportLoginDataRetry decides from
            // it whether to try again.
            @Override
            public void onFail(int code, String error) {
                //上层处理
                handleFailResult(cb, code, error);
            }
        });
    }

    /**
     * Puts the message under "msg" and calls cb with the code unchanged; cb must not be null.
     */
    private static void handleFailResult(IDispatcherCb cb, int code, String error) {
        LogUtil.d("reportLoginData handleFailResult " + error);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cb.onFinished(code, jsonObject);
    }

    /**
     * Every message, whatever its what value, repeats reportLoginDataRetry with the stored user
     * and callback, but only while that user has a non-empty uid. With no explicit Looper, it
     * binds to the Looper of the thread that first loads this class, and that thread must have
     * one.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (sLoginUserInfo != null && !TextUtils.isEmpty(sLoginUserInfo.uid)) {
                reportLoginDataRetry(sLoginUserInfo, sLoginUserCb);
            }
        }
    };

    /**
     * 上报登录数据，失败时重试
     */
    public static void reportLoginDataRetry(final DLUserInfo dlUserInfo, final IDispatcherCb cb) {
        //read cache
        String zeusUserId = CacheManager.getCacheZeusUserId(dlUserInfo.getUid());
        // The cached id for this uid is written into the caller's own DLUserInfo, which is also
        // the object kept in the static field, so reportLoginData sends it.
        sLoginUserInfo = dlUserInfo;
        sLoginUserCb = cb;
        sLoginUserInfo.zeusUserId = zeusUserId;

        // Code -100 posts message 0 to run after 5000 ms, so the Handler calls this method again;
        // code 0 clears pending messages and forwards data to cb; any other code clears them
        // without calling cb. For example, results -100, -100, 0 give two retries about five
        // seconds apart and one cb call with code 0.
        reportLoginData(dlUserInfo, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == -100) {
                    //retry
                    mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                } else if (retCode == 0) {
                    // removeCallbacksAndMessages(null) drops every queued message on this Handler,
                    // so a retry scheduled earlier cannot fire after a final result.
                    mHandler.removeCallbacksAndMessages(null);
                    cb.onFinished(0, data);
                } else {
                    mHandler.removeCallbacksAndMessages(null);
                }

            }
        });
    }

    /**
     * 上报角色数据
     */
    public static void reportRoleData(final DLUserInfo dlUserInfo, int type) {
        // Role fields go in as the getters return them, with no null replacement.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", dlUserInfo.getUid());
        map.put("zeus_user_id", dlUserInfo.getZeusUserId());
        map.put("role_name", dlUserInfo.getRoleName());
        map.put("role_id", dlUserInfo.getRoleId());
        map.put("role_level", dlUserInfo.getRoleLevel());
        map.put("server_id", dlUserInfo.getServerID());
        map.put("server_name", dlUserInfo.getServerName());

        map.put("role_type", dlUserInfo.getRoleType());
        map.put("vip_level", dlUserInfo.getVipLevel());
        map.put("role_gender", dlUserInfo.getRoleGender());
        map.put("balance", dlUserInfo.getBalance());
        map.put("camp_id", dlUserInfo.getRoleCampId());
        map.put("camp_name", dlUserInfo.getRoleCampName());
        map.put("association_id", dlUserInfo.getRoleAssociationId());
        map.put("association_name", dlUserInfo.getRoleAssociationName());
        map.put("association_rank", dlUserInfo.getRoleAssociationRank());
        map.put("association_position", dlUserInfo.getRoleAssociationPosition());
        map.put("zone_id", dlUserInfo.getZoneId());
        map.put("zone_name", dlUserInfo.getZoneName());

        // When called from uploadUserData, type is its action number: 1, 2, 3 or 5.
        map.put("type", type);
        String url = "https://api.report.example/v1/data/statisticRoleInfo";
        RequestManager.request(url, map, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtil.d("reportRoleData " + result);
            }

            @Override
            public void onFail(int code, String error) {
                //失败后交给重试队列
                LogUtil.d("reportRoleData " + error);

                String accessToken = null;
                // A failed report is rebuilt as a POST with the same url and a null access token,
                // with its map converted by NetworkClient.transferParams and sent as JSON;
                // push(model, true) then adds it to EvdelixRetryManager's queue.
                EvdelixRetryModel model = new EvdelixRetryModel(url, Request.RequestMethod.POST, accessToken, 0L, System.currentTimeMillis());
                model.setData(NetworkClient.getInstance().transferParams(map), Request.DataType.JSON);
                EvdelixRetryManager.getInstance().push(model, true);
            }
        });
    }

    /**
     * 上报动迹数据
     */
    public static void reportGameActionData(int type, String uid) {
        // initConfigMap must run first; an action not among its keys gives a null event_tag, and
        // JSONObject.put with a null value leaves that key out.
        initConfigMap();
        Map<String, Object> map = new HashMap<>();
        if (uid == null) {
            uid = "";
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // The int type is looked up as a string, so action 13 finds "13" and sends event_tag
            // "2"; click_time is in whole seconds, so 12345 ms becomes 12.
            jsonObject.put("event_tag", CON_MAP_STRING.get(type + ""));
            jsonObject.put("click_time", System.currentTimeMillis() / 1000L);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        map.put("user_id", uid);
        map.put("click", jsonArray);
        // Sent once: both outcomes are only logged and nothing is queued for retry.
        RequestManager.request("https://data.report.example/v1/data/getClickData", map, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtil.d("reportGameActionData onSuccess:" + result);
            }

            @Override
            public void onFail(int code, String error) {
                LogUtil.d("reportGameActionData onFail:" + error);
            }
        });
    }

    //初始化配置：action 到 event_tag 的映射
    private static void initConfigMap() {
        // Fills the map only when it is empty, so repeated calls keep the same four entries, and
        // if any entry was put there first, none of these are added.
        if (CON_MAP_STRING.size() == 0) {
            CON_MAP_STRING.put("8", "1");
            CON_MAP_STRING.put("13", "2");
            CON_MAP_STRING.put("11", "3");
            CON_MAP_STRING.put("12", "4");
        }
    }
}
