/*
 * initSdk fills a singleton once: game, channel and game-channel ids from PackageInfoUtil, the
 * version name and label from the package manager, and APP_KEY from the channel config asset as
 * unionPaySign. NetworkInfo reads these through the getters. When one read fails, its field stays
 * null, the failure is printed or logged, and the steps after it still run. Every getter returns
 * null before initSdk. isDebugEnable is static and reads meta-data separately.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evdelix.plugin_core.utils.XmlUtils;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PackageInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The game's ids, version and name, and the union signing secret, read once at start.
 */
public class UnionSdkInfo {
    /**
     * A path inside the APK's assets, as AssetManager.open expects.
     */
    private static final String CHANNEL_CONFIG_PATH = "evdelix_chameleon/channel_config.json";
    private static final String DL_DEBUG = "DL_DEBUG";

    private static UnionSdkInfo sInstance = new UnionSdkInfo();

    private String gameId;
    private String channelId;
    private String gameChannelId;
    private String versionName;
    private String appName;
    private String unionPaySign;

    public static UnionSdkInfo getInstance() {
        return sInstance;
    }

    /**
     * The boolean meta-data DL_DEBUG; false when it is absent.
     */
    public static boolean isDebugEnable(Context context) {
        return XmlUtils.getBooleanMetaData(context, DL_DEBUG);
    }

    public void initSdk(Context context) {
        gameId = PackageInfoUtil.getEvdelixGameId(context);
        channelId = PackageInfoUtil.getEvdelixChannelId(context);
        gameChannelId = PackageInfoUtil.getEvdelixPkgId(context);
        PackageManager packageManager = context.getPackageManager();
        try {
            // If this lookup fails, versionName stays null and the label and key are still read.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appName = context.getApplicationInfo().loadLabel(packageManager).toString();
        // The signing secret is APP_KEY of the channel configuration.
        try {
            InputStream in = context.getAssets().open(CHANNEL_CONFIG_PATH);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole asset is gathered in 1 KB chunks, then decoded as UTF-8 and parsed in one
            // go.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // getString throws when APP_KEY is missing. The catch below then leaves unionPaySign
            // unchanged, which is null on the first run.
            unionPaySign = new JSONObject(out.toString("UTF-8")).getString("APP_KEY");
        } catch (Exception e) {
            LogUtil.e("UnionSdkInfo initSdk, cannot read APP_KEY: " + e.getMessage());
        }
        // The log line leaves out unionPaySign.
        LogUtil.d("UnionSdkInfo game_id=" + gameId + ", channel_id=" + channelId
                + ", game_channel_id=" + gameChannelId + ", version=" + versionName);
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGameChannelId() {
        return gameChannelId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getUnionPaySign() {
        return unionPaySign;
    }
}
