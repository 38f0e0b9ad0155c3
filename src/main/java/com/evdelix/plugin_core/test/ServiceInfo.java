/*
 * Each method starts from the matching NetworkInfo map and puts the plugin's own keys into it
 * before returning it. Device info is returned unchanged.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;

import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.evdelix.union.dl_common.common.NetworkInfo;

import java.util.Map;

/**
 * The groups of facts sent with a failure report: the union's common groups (dl_common
 * NetworkInfo) other, channel_platform, device and game, each with what the plugin side adds.
 */
public class ServiceInfo {

    public static Map<String, Object> getOthers() {
        Map<String, Object> map = NetworkInfo.getOthers();
        // Put after the common values, so an oaid key already in the map is replaced with the
        // value of EvdelixSdkApi.oaid at call time.
        map.put("oaid", EvdelixSdkApi.oaid);
        return map;
    }

    public static Map<String, Object> getChannelPlatForm(Context context) {
        Map<String, Object> map = NetworkInfo.getChannelPlatForm(context);
        // channel and app_id replace any values the common map already holds under those keys.
        map.put("channel", ChannelUtils.getChannal(context));
        map.put("app_id", SdkUtils.getAppId(context));
        return map;
    }

    public static Map<String, Object> getDeviceInfo() {
        return NetworkInfo.getDeviceInfo();
    }

    public static Map<String, Object> getGameInfo(Context context) {
        Map<String, Object> map = NetworkInfo.getGameInfo();
        // Read from manifest meta-data through XmlUtils, not from the SDK_VERSION in
        // sdk_config.json that DeviceInfo uses.
        map.put("sdk_version", XmlUtils.getXmlTagWithKey(context, "sdk_version"));
        return map;
    }
}
