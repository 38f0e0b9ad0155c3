/*
 * Lazily created singleton that reads the version once, when it is constructed. initSdkVer is
 * public and can be called again to read the config a second time.
 */
package com.evdelix.plugin_core.test;

import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.union.dl_common.common.UnionSDKManager;

import org.json.JSONObject;

/**
 * 当前插件 sdk 的版本号
 */
public class DeviceInfo {

    private static DeviceInfo sInstance;
    private String sdkVer;

    private DeviceInfo() {
        // The first getInstance call needs UnionSDKManager's common context to be set already,
        // because the config is read at this point.
        initSdkVer();
    }

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * 从 assets/evdelix_chameleon/sdk_config.json 的 SDK_VERSION 读取版本号
     */
    public void initSdkVer() {
        // Reset first, so a missing config leaves an empty string rather than a previous value.
        // optString also gives an empty string when the key is absent.
        sdkVer = "";
        JSONObject jsonObject = ConfigUtils.getConfigJson(UnionSDKManager.getInstance().getCommonContext());
        if (jsonObject != null) {
            sdkVer = jsonObject.optString("SDK_VERSION");
        }
    }

    public String getSdkVer() {
        return sdkVer;
    }
}
