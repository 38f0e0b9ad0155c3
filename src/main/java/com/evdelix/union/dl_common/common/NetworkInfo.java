/*
 * Static builders, each returning a new HashMap for one group of common values: platform and
 * package, the current time, device brand, model and OS release, game id, name and version, and
 * channel ids. The game and channel groups read UnionSdkInfo, so its initSdk must have run, or
 * those values are null.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.os.Build;

import com.evdelix.union.dl_common.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The groups of common values that NetworkClient adds to every union request.
 */
public class NetworkInfo {

    public static Map<String, Object> getChannelPlatForm(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", "android");
        map.put("package_name", context.getPackageName());
        return map;
    }

    public static Map<String, Object> getOthers() {
        Map<String, Object> map = new HashMap<>();
        // Read at call time, so each request built gets a fresh time.
        map.put("time", TimeUtil.unixTime());
        return map;
    }

    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        // The release string, for example "13", not the API level number.
        map.put("os_version", Build.VERSION.RELEASE);
        return map;
    }

    public static Map<String, Object> getGameInfo() {
        UnionSdkInfo info = UnionSdkInfo.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put("game_id", info.getGameId());
        map.put("game_name", info.getAppName());
        map.put("game_version", info.getVersionName());
        return map;
    }

    public static Map<String, Object> getChannelAgent() {
        UnionSdkInfo info = UnionSdkInfo.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put("channel_id", info.getChannelId());
        map.put("game_channel_id", info.getGameChannelId());
        return map;
    }
}
