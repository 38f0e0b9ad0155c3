package com.evdelix.plugin_core.test;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.evdelix.utils.PackageInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The groups of facts sent with a failure report, keyed like the union's common params
 * (dl_common NetworkInfo): other, channel_platform, device and game.
 */
public class ServiceInfo {

    public static Map<String, Object> getOthers() {
        Map<String, Object> map = new HashMap<>();
        map.put("time", System.currentTimeMillis() / 1000);
        map.put("oaid", EvdelixSdkApi.oaid);
        return map;
    }

    public static Map<String, Object> getChannelPlatForm(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", "android");
        map.put("package_name", context.getPackageName());
        map.put("channel", ChannelUtils.getChannal(context));
        map.put("app_id", SdkUtils.getAppId(context));
        return map;
    }

    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("os_version", Build.VERSION.RELEASE);
        return map;
    }

    /**
     * game_version stays absent when the package lookup fails.
     */
    public static Map<String, Object> getGameInfo(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("game_id", PackageInfoUtil.getEvdelixGameId(context));
        map.put("game_name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        map.put("sdk_version", XmlUtils.getXmlTagWithKey(context, "sdk_version"));
        try {
            map.put("game_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }
}
