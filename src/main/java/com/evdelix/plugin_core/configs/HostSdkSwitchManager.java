/*
 * Each call to getSdkSwitchInstance builds a new object that reads the switch once, in its
 * constructor. The layout getters turn the chosen resource name into an id, and the other getters
 * return constants or manifest meta-data.
 */
package com.evdelix.plugin_core.configs;

import android.content.Context;

import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.XmlUtils;

/**
 * 按 sdk_config.json 的 SDK_SWITCH 选择 evdelix 或 xiyou 的布局、更新类型、名称和友盟 key
 */
public class HostSdkSwitchManager {

    private final Context mContext;
    private final boolean isXiyou;

    private HostSdkSwitchManager(Context context) {
        mContext = context;
        // The switch is read once here and then fixed for the life of this object.
        isXiyou = ConfigUtils.isSdkSwitchXiyou(context);
    }

    /**
     * Nothing is cached, so every call reads the config through ConfigUtils again.
     */
    public static HostSdkSwitchManager getSdkSwitchInstance(Context context) {
        return new HostSdkSwitchManager(context);
    }

    public int getUserCenterId(Context context) {
        // The layout getters resolve against the context passed to them, not the stored mContext.
        return getLayoutId(context, isXiyou ? "xiyou_activity_usercenter" : "activity_usercenter");
    }

    public int getTouristTipsLayoutId(Context context) {
        return getLayoutId(context, isXiyou ? "xiyou_dialog_tourist_tips" : "evdelix_dialog_tourist_tips");
    }

    private int getLayoutId(Context context, String name) {
        // getIdentifier returns 0 when the app package has no layout with that name, so a missing
        // xiyou or evdelix layout comes back as id 0.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Both flavours load the same plugin, so both ask for sdk type 1 (PluginUpdateManager.SDK_TYPE;
     * PluginRecallManager always sends "1").
     */
    public int getUpdateSdkType() {
        return 1;
    }

    public String getSdkName() {
        // Whenever isSdkSwitchXiyou is false the name is evdelix; there is no third value.
        return isXiyou ? "xiyou" : "evdelix";
    }

    /**
     * The manifest meta-data UMENG_APPKEY; an empty string when it is not set.
     */
    public String getSdkUmAppKey() {
        return XmlUtils.getXmlTagWithKey(mContext, "UMENG_APPKEY");
    }
}
