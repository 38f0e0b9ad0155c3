/*
 * SingleSDK is a base channel adapter for both pay and user calls. It gives mostly empty or
 * logging defaults, reads channel config from an asset, keeps the logged-in DLUserInfo and routes
 * game data uploads to DataReportManager. SingleSDKInstantializer adapts one SingleSDK to
 * ChannelAPI: its constructor makes that SDK the user and pay API, loads its config and sets its
 * channel ids, and the adapter forwards init, exit and application events to it. On login,
 * onLoginRsp parses the response into dLUserInfo, then starts the login report on the UI thread of
 * ChannelInterface.sActivity and stores the returned zeus user id on success. uploadUserData sends
 * action 4 data to the ItemInfo singleton, actions 1, 2, 3 and 5 as role reports, and any other
 * action as a click report.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.channelapi.bean.ItemInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IChannelPayAPI;
import com.evdelix.union.dl_base.interfaces.IChannelUserAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.common.UnionSDKManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleSDKChannelAPI {

    /**
     * Subclasses supply init, exit and logout, which SingleSDKInstantializer and switchAccount
     * call; the methods here are defaults.
     */
    public abstract static class SingleSDK implements IChannelPayAPI, IChannelUserAPI {

        private static final String CONFIG_FILE_NAME = "channel_config.json";
        /**
         * Asset path, which is "evdelix_chameleon/channel_config.json" on Android.
         */
        private static final String JSON_CONFIG_PATH =
                "evdelix_chameleon" + File.separator + CONFIG_FILE_NAME;

        @Override
        public DLUserInfo getUserInfo() {
            // Returns the object held in dLUserInfo itself, or null before the first onLoginRsp.
            return dLUserInfo;
        }

        /**
         * Set by initCfg, which SingleSDKInstantializer calls once from its constructor.
         */
        protected ChannelConfig config;
        /**
         * Created by the first onLoginRsp and reused for later ones; while it is null, getUid,
         * getToken and getZeusUserId give null and isLogined gives false.
         */
        protected DLUserInfo dLUserInfo;
        protected String mGameChannelId;
        protected String mChannelId;
        /**
         * Stored by either login overload and handed back to login when switchAccount has to log
         * in again.
         */
        protected IAccountActionListener accountActionListener;

        /**
         * Does nothing by default and never calls cb.
         */
        @Override
        public void charge(final Activity activity, String orderId, final String roleId,
                           String roleName, String serverId, String currencyName, String payInfo,
                           int rate, final int realPayMoney, boolean allowUserChange,
                           String notifyUrl, final IDispatcherCb cb) {
        }

        @Override
        public void initCfg() {
            //default: read the json config file
            LogUtil.i(getClass().getSimpleName() + ", iniCfg: ");
            // If the asset cannot be read, getConfigJson returns null and the first getString
            // throws; a missing key throws too. Both cases are only logged, so config is left as a
            // fresh object filled only up to the failing key, with no fields set when there is no
            // JSON.
            try {
                JSONObject jsonObject = getConfigJson();
                config = new ChannelConfig();
                config.appID = jsonObject.getString("APP_ID");
                config.appKey = jsonObject.getString("APP_KEY");
                config.appName = jsonObject.getString("APP_NAME");
                LogUtil.i(getClass().getSimpleName() + ", iniCfg: " + config);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(getClass().getSimpleName() + ", initCfg exception, error: " + e.getMessage());
            }
        }

        public void setChannelId(String channelId) {
            this.mChannelId = channelId;
        }

        public void setGameChannelId(String gameChannelId) {
            this.mGameChannelId = gameChannelId;
        }


        @Override
        public String getUid() {
            return dLUserInfo == null ? null : dLUserInfo.uid;
        }

        @Override
        public String getToken() {
            // The token is the session id parsed from the login response.
            return this.dLUserInfo == null ? null : this.dLUserInfo.sessionID;
        }

        @Override
        public boolean isLogined() {
            return this.dLUserInfo == null ? false : this.dLUserInfo.isLogined();
        }

        @Override
        public String getZeusUserId() {
            return this.dLUserInfo == null ? null : this.dLUserInfo.getZeusUserId();
        }

        @Override
        public void login(Activity activity, IDispatcherCb loginCallback, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        @Override
        public void login(Activity activity, String loginPlatform, IDispatcherCb loginCallback, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        @Override
        public void loginGuest(final Activity activity, final IDispatcherCb loginCallback, IAccountActionListener accountActionListener) {
            // Guest login goes through the three-argument login, so a subclass that overrides that
            // method changes guest login as well.
            login(activity, loginCallback, accountActionListener);
        }

        /**
         * This hook and the lifecycle hooks that follow only log or do nothing.
         */
        @Override
        public void onCreate(Activity context) {
            //do nothing
            LogUtil.d("SingleSDKChannelAPI onCreate");
        }

        @Override
        public void onStart(Activity context) {
            //do nothing
            LogUtil.i(getClass().getSimpleName() + ", onStart do nothing");

        }

        @Override
        public void onNewIntent(Activity context, Intent intent) {
            //do nothing
            LogUtil.i(getClass().getSimpleName() + ", onNewIntent do nothing");
        }

        @Override
        public void onWindowFocusChanged(Activity context, boolean isFocus, IDispatcherCb cb) {
            //do nothing
            LogUtil.i(getClass().getSimpleName() + ", onWindowFocusChanged do nothing");
        }

        @Override
        public void onDestroy(Activity context) {
            //do nothing
            LogUtil.d("SingleSDKChannelAPI onActivityDestroy");

        }

        @Override
        public void onSaveInstanceState(Activity context, Bundle outState) {
            //do nothing

        }

        @Override
        public void uploadUserData(Activity context, JSONObject dataMap) {
            try {
                // getInt throws when "action" is missing or not a number; the catch below only
                // logs, so nothing is stored or sent.
                int action = dataMap.getInt("action");
                // Action 4 only updates the ItemInfo singleton and reports nothing; absent keys
                // become 0 or "" through optInt and optString.
                if (action == 4) {
                    ItemInfo itemInfo = ItemInfo.getInstance();
                    itemInfo.setConsumeBindCoin(dataMap.optInt("CONSUME_BIND_COIN"));
                    itemInfo.setConsumeCoin(dataMap.optInt("CONSUME_COIN"));
                    itemInfo.setRemainBindCoin(dataMap.optInt("REMAIN_BIND_COIN"));
                    itemInfo.setRemainCoin(dataMap.optInt("REMAIN_COIN"));
                    itemInfo.setItemCount(dataMap.optInt("ITEM_COUNT"));
                    itemInfo.setItemDesc(dataMap.optString("ITEM_DESC"));
                    itemInfo.setItemName(dataMap.optString("ITEM_NAME"));
                } else {
                    DLUserInfo dlUserInfo = new DLUserInfo();
                    dlUserInfo.setRoleName(dataMap.optString("roleName"));
                    // roleLevel is read as an int and turned back into text, so 12 or "12" gives
                    // "12" and a missing value gives "0".
                    dlUserInfo.setRoleLevel(dataMap.optInt("roleLevel") + "");
                    dlUserInfo.setRoleId(dataMap.optString("roleID"));
                    dlUserInfo.setServerID(dataMap.optString("serverID"));
                    dlUserInfo.setServerName(dataMap.optString("serverName"));
                    dlUserInfo.setRoleType(dataMap.optString("roleType"));
                    dlUserInfo.setRoleGender(dataMap.optString("roleGender"));
                    dlUserInfo.setRolePower(dataMap.optString("rolePower"));

                    // Camp, association and zone fields default to "-1" when absent, unlike the
                    // other role fields, which default to "" or 0.
                    dlUserInfo.setRoleCampId(dataMap.optString("roleCampId", "-1"));
                    dlUserInfo.setRoleCampName(dataMap.optString("roleCampName", "-1"));
                    dlUserInfo.setRoleAssociationId(dataMap.optString("roleAssociationId", "-1"));
                    dlUserInfo.setRoleAssociationName(dataMap.optString("roleAssociationName", "-1"));
                    dlUserInfo.setRoleAssociationRank(dataMap.optString("roleAssociationRank", "-1"));
                    dlUserInfo.setRoleAssociationPosition(dataMap.optString("roleAssociationPosition", "-1"));
                    dlUserInfo.setZoneId(dataMap.optString("zoneId", "-1"));
                    dlUserInfo.setZoneName(dataMap.optString("zoneName", "-1"));
                    dlUserInfo.setRoleGender(dataMap.optString("roleGender"));
                    dlUserInfo.setBalance(dataMap.optInt("balance"));
                    dlUserInfo.setVipLevel(dataMap.optInt("vipLevel"));

                    // uid and zeus id come from the logged-in user, so both are null before
                    // onLoginRsp; reportGameActionData then sends an empty user_id.
                    dlUserInfo.setUid(getUid());
                    dlUserInfo.setZeusUserId(getZeusUserId());

                    // Actions 1, 2, 3 and 5 go out as role reports with the action as their type.
                    // Any other action, for example 8, goes out as a click report, and only 8, 11,
                    // 12 and 13 have an event tag there.
                    if (action == 2
                            || action == 3
                            || action == 1
                            || action == 5) { //角色数据
                        DataReportManager.reportRoleData(dlUserInfo, action);
                    } else {//点击类数据
                        DataReportManager.reportGameActionData(action, dlUserInfo.getUid());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("SingleSDKChannelAPI uploadUserData error: " + e.getMessage());
            }
        }

        @Override
        public boolean registGuest(Activity activity, String tips, IDispatcherCb cb) {
            return false;
        }

        @Override
        public boolean onLoginRsp(String rsp) {
            LogUtil.i("SingleSDKChannelAPI onLoginRsp: " + rsp);
            //保存登录数据，便于后面的流程使用
            if (dLUserInfo == null) {
                this.dLUserInfo = new DLUserInfo();
            }
            boolean result = this.dLUserInfo.loadFromRsp(rsp);

            //上报登录数据，成功后保存 zeus_user_id
            if (ChannelInterface.sActivity != null) {
                ChannelInterface.sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataReportManager.reportLoginDataRetry(dLUserInfo, new IDispatcherCb() {
                            @Override
                            public void onFinished(int retCode, JSONObject data) {
                                LogUtil.d("reportLoginDataRetry end" + data);
                                // Only a code 0 result updates the zeus id, using the "data" field
                                // that reportLoginData wraps; reportLoginDataRetry has already
                                // written the cached id into this same object before sending.
                                if (retCode == 0 && data != null) {
                                    String zeus_user_id = data.optString("data");
                                    dLUserInfo.setZeusUserId(zeus_user_id);
                                }
                            }
                        });
                    }
                });
            } else {
                LogUtil.d("ChannelInterface.sActivity is empty");
            }

            return result;
        }

        @Override
        public boolean isSupportSwitchAccount() {
            return false;
        }

        @Override
        public boolean switchAccount(final Activity activity, final IDispatcherCb cb) {
            // result stays true on the login and logout-then-login paths, though those finish
            // later through their callbacks.
            boolean result = true;
            LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount");
            if (!isLogined()) {
                //当前没有登录，直接调用登录
                LogUtil.w("SingleSDKChannelAPI.SingleSDK 还没登录就调用切换账号，有可能会登录失败. 这里调用登录");
                login(activity, cb, accountActionListener);
            } else {
                //当前已经登录
                if (isSupportSwitchAccount()) {
                    //渠道支持切换账号
                    LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount, 渠道 有 切换API。直接调用");
                    result = switchAccount(activity, cb);
                } else {
                    //渠道不支持切换账号，先退出再登录
                    LogUtil.d("SingleSDKChannelAPI.SingleSDK 没有 切换账号接口。调用退出-登录，实现切换账号");
                    // login runs once logout reports back, whatever logout's code is, and cb is
                    // handed to login rather than to logout.
                    logout(activity, new IDispatcherCb() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount, 先logout。 retCode: " + retCode + ", data: " + data);
                            LogUtil.d("SingleSDKChannelAPI.SingleSDK无论 logout 成功与否，都调用 login");
                            login(activity, cb, accountActionListener);
                        }
                    });
                }
            }
            return result;
        }

        @Override
        public String hasUserCenter() {
            return "";
        }

        @Override
        public void openMiniGame(IDispatcherCb cb) {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            //do nothing
            LogUtil.d(getClass().getName() + " --> onActivityResult");
        }

        @Override
        public void onResume(Activity activity, IDispatcherCb cb) {
            //do nothing
        }

        @Override
        public void onPause(Activity context) {
            //do nothing
        }

        @Override
        public void onStop(Activity context) {
            //do nothing
        }


        @Override
        public void onRestart(Activity context) {
            //do nothing
        }

        @Override
        public void onBackPressed(Activity context) {
            //do nothing
        }

        @Override
        public String getGameChannelId() {
            return "";
        }

        @Override
        public String getPayToken() {
            // Gives the same value as getToken, so it is null before the first login response.
            return getToken();
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onApplicationEvent(int event, Object... arguments) {

        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        protected final JSONObject getConfigJson() {
            // Reads the whole asset as UTF-8 through the common context from UnionSDKManager,
            // which must already be set; any failure is logged and null is returned.
            JSONObject jsonObject = null;
            Context context = UnionSDKManager.getInstance().getCommonContext();
            try {
                InputStream inputStream = context.getAssets().open(JSON_CONFIG_PATH);
                LogUtil.d("JSON_CONFIG_PATH: " + JSON_CONFIG_PATH);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();
                String temp = null;
                while ((temp = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator, so the asset's line breaks are dropped
                    // before parsing.
                    stringBuilder.append(temp);
                }
                bufferedReader.close();
                LogUtil.d("json from StringBuilder, json string: " + stringBuilder.toString());
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                LogUtil.e("getConfigJson, JSONException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.e("getConfigJson, IOException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.e("getConfigJson, Exception. error=" + e.getMessage());
                e.printStackTrace();
            }

            return jsonObject;
        }

        //逻辑：当传入的game_id <= 6，返回true，其他返回false
        protected boolean isOldVersionGame() {
            // The game id must parse as an int: "6" gives true and "7" gives false, while a null
            // or non-numeric id throws inside the try and gives false.
            boolean result = false;
            try {
                int id = Integer.valueOf(UnionSdkInfo.getInstance().getGameId());
                LogUtil.d("game_id: " + id);
                if (id <= 6) {
                    result = true;
                }
                LogUtil.i("isOldVersionGame: " + result);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("isOldVersionGame, exception: " + e.getMessage());
            }

            return result;
        }
    }


    /**
     * Adapts one SingleSDK to ChannelAPI, with mChannelImp serving as both the user and the pay
     * API.
     */
    public abstract static class SingleSDKInstantializer<T extends SingleSDK> extends ChannelAPI {

        protected T mChannelImp;

        public SingleSDKInstantializer(T imp) {
            mChannelImp = imp;
            mUserAPI = mChannelImp;
            mPayAPI = mChannelImp;
            // initCfg runs before setChannelId and setGameChannelId, so an initCfg override does
            // not see the ids set here.
            mChannelImp.initCfg();
            imp.setChannelId(UnionSdkInfo.getInstance().getChannelId());
            imp.setGameChannelId(UnionSdkInfo.getInstance().getGameChannelId());
        }

        @Override
        public void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
            // Channel init comes first, then SwitchDomainManager is initialised with the same
            // activity; only the channel receives cb.
            mChannelImp.init(activity, isDebug, cb);

            //切换域名
            SwitchDomainManager.getInstance().init(activity);
        }

        @Override
        public void onApplicationEvent(int event, Object... arguments) {
            mChannelImp.onApplicationEvent(event, arguments);
        }

        @Override
        public void exit(Activity activity, IDispatcherCb cb) {
            mChannelImp.exit(activity, cb);
        }

        /**
         * These two are empty here and not forwarded, so the SingleSDK versions are not reached
         * through this adapter, unlike onApplicationEvent.
         */
        public void onSaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

    }

}
