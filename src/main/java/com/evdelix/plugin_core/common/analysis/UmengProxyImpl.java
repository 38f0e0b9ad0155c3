/*
 * Wraps Umeng analytics behind IUmengProtocol as a singleton. init reads the app key and SDK name
 * from HostSdkSwitchManager, builds the channel, and initializes Umeng only when the key is
 * non-empty, recording that in umengOpen. Only onEvent checks umengOpen; onResume, onPause, the
 * page calls and reportFailureError call MobclickAgent regardless. onEvent and reportFailureError
 * use the context saved by init, so init must come first.
 */
package com.evdelix.plugin_core.common.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.plugin_common_classes.protocol.IUmengProtocol;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.test.NetworkUtils;
import com.evdelix.plugin_core.test.ServiceInfo;
import com.evdelix.plugin_core.test.TimeUtils;
import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UmengProxyImpl implements IUmengProtocol {

    private static UmengProxyImpl mInstance;
    /**
     * Set by init; onEvent and reportFailureError use it instead of their own arguments.
     */
    private Context mContext;
    /**
     * Static and shared, so each reportFailureError overwrites the same five keys.
     */
    private static TreeMap infoMap = new TreeMap();

    public static synchronized UmengProxyImpl newInstance(){
        if (mInstance == null) {
            mInstance = new UmengProxyImpl();
        }
        return mInstance;
    }
    private UmengProxyImpl(){}

    private String umengAppkey;
    private String umengChannel;
    private boolean umengOpen;

    public static final String DOWNLOAD_SUCCESS = "download_success";
    public static final String INSTALL_SUCCESS = "install_success";

    @Override
    public void init(Context context) {
        mContext = context;
        umengAppkey = HostSdkSwitchManager.getSdkSwitchInstance(context).getSdkUmAppKey();
        // The channel is "<sdkName>_<SDK_VERSION>". For example, name "abc" with version "1.2"
        // gives "abc_1.2", and a missing version gives "abc_".
        umengChannel = HostSdkSwitchManager.getSdkSwitchInstance(context).getSdkName()
                +"_"+getPluginVersion(context);
        LogUtil.d("Um:"+HostSdkSwitchManager.getSdkSwitchInstance(context).getSdkName()+"==>"+HostSdkSwitchManager.getSdkSwitchInstance(context).getSdkUmAppKey());
        // A null or empty app key leaves Umeng uninitialized and disables onEvent.
        umengOpen = !TextUtils.isEmpty(umengAppkey);
        if (umengOpen){
            UMConfigure.init(context, umengAppkey,
                    umengChannel,
                    UMConfigure.DEVICE_TYPE_PHONE, null);

            LogUtil.d("youmeng proxy 初始化init");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            // Either entry may be null when the lookup threw.
            String[]  deviceInfo= getTestDeviceInfo(context);
            LogUtil.d("youmeng device id ="+deviceInfo[0]+" mac = "+deviceInfo[1]+" umengChannel = "+umengChannel);
        }
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
        LogUtil.d("youmeng proxy onResume");
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
        LogUtil.d("youmeng proxy onPause");
    }

    @Override
    public void onEvent(Context context, String event_id, Map<String, String> map) {
        if (umengOpen) {
            MobclickAgent.onEvent(mContext, event_id);
            LogUtil.d("youmeng proxy event_id " + event_id);
        }
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void reportFailureError(String url,int errorCode,String errorMsg) {
        StringBuilder sb = new StringBuilder();
        // The error entry holds five lines, each ending in CRLF: url, message, code, network type
        // and time.
        sb.append("url:" + url + "\r\n");
        sb.append("error_msg:" + errorMsg + "\r\n");
        sb.append("error_code:" + errorCode + "\r\n");
        sb.append("new_type:" + NetworkUtils.getCurrentNetworkType(mContext) + "\r\n");
        sb.append("error_time:" + TimeUtils.getDateAndTime() + "\r\n");

        infoMap.put("other", ServiceInfo.getOthers());
        infoMap.put("channel_platform", ServiceInfo.getChannelPlatForm(mContext));
        infoMap.put("device", ServiceInfo.getDeviceInfo());
        infoMap.put("game", ServiceInfo.getGameInfo(mContext));
        infoMap.put("error", sb.toString());
        // The report body is built from the five infoMap entries.
        JSONObject infoJson = new JSONObject(infoMap);
        MobclickAgent.reportError(mContext, infoJson.toString());
        LogUtil.d("youmeng proxy reportError: errorData="+ infoJson.toString());
    }

    @Override
    public void setSessionContinueMillis(long millis) {
        // 固定为30秒，忽略传入值
        MobclickAgent.setSessionContinueMillis(30 * 1000L);
        LogUtil.d("youmeng proxy setSessionContinueMillis");
    }

  /**
   * Returns a two-element array of device id and MAC. Both stay null when context is null, and any
   * exception is swallowed, leaving whatever was not yet filled as null.
   */
  public static String[] getTestDeviceInfo(Context context){
        String[] deviceInfo = new String[2];
        if(context != null){
            try{
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            }catch(Exception e){
            }
        }
       return deviceInfo;
   }

    /**
     * Returns "" when the config JSON is null; optString also gives "" when SDK_VERSION is absent.
     */
    private String getPluginVersion(Context context) {
        String pluginVersion = "";
        JSONObject json = ConfigUtils.getConfigJson(context);
        if (json != null) {
            pluginVersion = json.optString("SDK_VERSION");
        }
        return pluginVersion;
    }
}
