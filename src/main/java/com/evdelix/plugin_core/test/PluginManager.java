/*
 * Manages the SDK plugin APK under {filesDir}/evdelix. It picks the APK to use, copies either a
 * verified downloaded update or the copy bundled in assets into the working path, and loads it
 * through DLPluginManager. loadPluginApk must run first, because it fills the static paths that
 * every other method reads. The recall and update callbacks all end in syncPluginApk, which passes
 * control to initPlugin. initPlugin then hands the plugin's class loader and package name to
 * EvdelixSdkApi. State is shared through static fields and SharedPreferences keys.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.dynamicload.internal.DLPluginManager;
import com.evdelix.dynamicload.internal.DLPluginPackage;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.user_center.UserCenterCallback;
import com.evdelix.plugin_core.utils.ApkUtils;
import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.utils.DLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件相关的管理类
 * <p/>
 * 插件目录结构
 * {filesDir}/evdelix
 * -- /evdelix_app_plugin.apk
 * -- /evdelix_update_plugin.apk
 */
public class PluginManager {

    /**
     * Describes the plugin being loaded. Only pluginPath and packageInfo are filled in this class.
     */
    public static class PluginItem {
        public String pluginPath;
        public String launcherActivityName;
        public String launcherServiceName;
        public PackageInfo packageInfo;
    }

    private static String SDK_PLUGIN_IN_ASSETS = "evdelix_sdk.apk";
    /**
     * Holds an "old&new" version pair. PluginRecallManager reads the old part, and
     * clearCachePluginPf empties it.
     */
    public static final String EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW = "evdelix_sdk_plugin_version_old_and_new";//缓存的新旧插件版本,格式 old&new
    private static final String EVDELIX_SDK_CACHE_VERSION_CODE = "evdelix_sdk_cache_version_code";
    private static final String EVDELIX_APP_CACHE_VERSION_CODE = "evdelix_app_cache_version_code";
    private static final String updatePluginName = "evdelix_update_plugin.apk";

    /**
     * These three paths are unset until loadPluginApk assigns them, so it must be called before
     * syncPluginApk, deletePlugin or clearCachePlugin.
     */
    private static String sPluginApkDir = "";//插件目录
    private static String sCacheApkName = "evdelix_app_plugin.apk";//插件名字
    private static String sPluginApk = "";//插件路径
    private static String sUpdatePluginApk = "";//下载的更新包路径

    /**
     * Always returns true. The plugin actually loads later, when a requestRecall callback reaches
     * syncPluginApk, and the result arrives through EvdelixSdkApi.pluginInitCallback.
     */
    public static boolean loadPluginApk(Context context) {

        LogUtil.d("start load plugin==>>" + System.currentTimeMillis());

        sPluginApkDir = context.getFilesDir().getAbsolutePath() + File.separator + "evdelix";
        sPluginApk = sPluginApkDir + File.separator + sCacheApkName;
        sUpdatePluginApk = sPluginApkDir + File.separator + updatePluginName;

        File fileDir = new File(sPluginApkDir);
        if (!fileDir.exists()) {
            // mkdir creates only the last path level, which is enough because Android's
            // getFilesDir creates the files directory itself.
            fileDir.mkdir();
        }

        //如果首次安装或者版本有更新, 要覆盖安装更新的插件包
        if (PluginManager.checkOverrideUpdatePlugin(context)) {
            //删除插件和缓存配置
            LogUtil.d("覆盖安装...版本更新, 用包里的插件");
            // On first install or upgrade, both the working APK and the downloaded APK are
            // deleted, so the next sync copies the plugin bundled in assets.
            clearCachePlugin(context);
        }
        //检查更新文件是否存在
        if (!FileUtils.fileExsit(sUpdatePluginApk)) {
            //清除缓存SharedPreferences
            clearCachePluginPf(context);
            //初始化sdk版本号
            DeviceInfo.getInstance().initSdkVer();
        }
        //请求后台查询是否需要撤回更新包
        requestRecall(context);

        return true;
    }

    /**
     * 这个方法里面判断当前的插件状态, 并加载插件
     */
    public static boolean syncPluginApk(Context context) {
        // First attempt: a failed load triggers one retry instead of throwing.
        return syncPluginApk(context, false);

    }

    public static boolean syncPluginApk(Context context, boolean throwException) {
        try {

            File pluginApkFile = new File(sPluginApk);
            File pluginUpdateFile = new File(sUpdatePluginApk);
            String serverPluginMd5 = "";
            LogUtil.d("宿主.......插件已存在");
            // Stored update config JSON, whose fileMd5 is the checksum a downloaded update must
            // match. If the config is missing or unparseable, serverPluginMd5 stays empty.
            String uploadPluginFileMd5Right = PreferenceUtil.getString(context, "evdelix_sdk_plugin_update_config");
            try {
                if (!TextUtils.isEmpty(uploadPluginFileMd5Right)) {
                    JSONObject jsonObject = new JSONObject(uploadPluginFileMd5Right);
                    serverPluginMd5 = jsonObject.optString("fileMd5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //如果更新插件存在,检查本地插件的md5与uploadPluginFileMd5Right是否匹配
            if (pluginUpdateFile != null && pluginUpdateFile.exists()) {
                LogUtil.d("宿主.......更新插件也存在");
                String localPluginMd5 = FileUtils.getMd5ByFile(pluginUpdateFile);
                LogUtil.d("更新 md5 匹配：" + ("localPluginMd5=" + localPluginMd5 + ",serverPluginMd5=" + serverPluginMd5));
                // An accepted update is copied over the working APK only when the two files' MD5
                // values differ, so a repeated sync skips the copy.
                if (serverPluginMd5.equals(localPluginMd5)) {//合法插件,拷贝
                    LogUtil.d("本地md5 与服务器md5 匹配，插件合法");
                    if (!FileUtils.compareMd5(pluginApkFile, pluginUpdateFile)) {
                        LogUtil.d("宿主.......开始同步更新插件");
                        FileUtils.copyFile(pluginUpdateFile, pluginApkFile);
                    } else {
                        LogUtil.d("宿主.......更新插件已经同步过了");
                    }
                } else {
                    // A mismatched update is deleted, and the existing working APK is then loaded
                    // unchanged.
                    pluginUpdateFile.delete();
                    LogUtil.d("插件不合法，本地插件与服务器的md5不匹配");
                }
            } else if (!pluginApkFile.exists()) {
                //插件不存在,拷贝包中的插件
                InputStream inputStream = context.getAssets().open(SDK_PLUGIN_IN_ASSETS);
                // With no update file and no working APK, for example right after
                // clearCachePlugin, the bundled assets copy becomes the working plugin.
                FileUtils.copyFile(inputStream, sPluginApk);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error reports failure through the global init callback and skips initPlugin
            // entirely.
            EvdelixSdkApi.pluginInitCallback.onFailure(e.getMessage());
            return false;
        }
        return initPlugin(context, throwException);
    }

    private static void retryAsynPlugin(Context context) {

        // Passes throwException=true, so a second failed load throws instead of retrying again.
        syncPluginApk(context, true);
    }

    /**
     * 覆盖安装检查是否是版本升级, 升级的话需要
     * 将已下载的更新包删除, 并且重新拷贝插件
     */
    private static Boolean checkOverrideUpdatePlugin(Context context) {
        Boolean isOverUpdate;
        int currentGameVersion = ApkUtils.getVersionCode(context);
        int oldGameVersion = PreferenceUtil.getInt(context, EVDELIX_APP_CACHE_VERSION_CODE);

        String oldPluginSdkVersion = PreferenceUtil.getString(context, EVDELIX_SDK_CACHE_VERSION_CODE);
        String currentPluginSdkVersion = getPluginVersion(context);
        LogUtil.d("checkOverrideUpdatePlugin" + " currentGameVersion:" + currentGameVersion + ",oldGameVersion:" + oldGameVersion + ",oldPluginSdkVersion:" + oldPluginSdkVersion + ",currentPluginSdkVersion:" + currentPluginSdkVersion);
        // An upgrade is detected when the host app's versionCode rose or isUseNewPlugin says the
        // bundled SDK version differs. The cached values are rewritten only in this branch, so the
        // check fires once per upgrade.
        if (currentGameVersion > oldGameVersion || isUseNewPlugin(currentPluginSdkVersion, oldPluginSdkVersion)) {
            isOverUpdate = true;
            PreferenceUtil.putInt(context, EVDELIX_APP_CACHE_VERSION_CODE, currentGameVersion);
            PreferenceUtil.putString(context, EVDELIX_SDK_CACHE_VERSION_CODE, currentPluginSdkVersion);
        } else {
            isOverUpdate = false;
        }
        return isOverUpdate;
    }

    /**
     * Compares only the first two dot-separated numbers. Any change in the major number counts as
     * newer, even a lower one: 2.0 against cached 3.5 gives true, and 3.6 against 3.5 gives true.
     * But 3.5 against 3.5, or 3.4 against 3.5, gives false. Any parse or index failure, such as a
     * missing cached version, also gives true.
     */
    private static boolean isUseNewPlugin(String nowSdkversion, String cacheSdkversion) {
        boolean isUseNew;
        try {
            String[] nowsd = nowSdkversion.split("\\.");
            String[] casd = cacheSdkversion.split("\\.");
            int nowsd0 = Integer.parseInt(nowsd[0]);
            int nowsd1 = Integer.parseInt(nowsd[1]);
            int casd0 = Integer.parseInt(casd[0]);
            int casd1 = Integer.parseInt(casd[1]);
            LogUtil.d("插件判断" + " pluginVersion =" + nowsd1 + " cachePluginVersion = " + casd1);
            if (nowsd0 != casd0 || (nowsd0 == casd0 && nowsd1 > casd1)) {
                isUseNew = true;
                LogUtil.d("使用新插件" + " nowSdkversion =" + nowSdkversion + " cacheSdkversion = " + cacheSdkversion);
            } else {
                isUseNew = false;
            }

        } catch (Exception e) {
            isUseNew = true;
            LogUtil.d("版本号错误使用新插件" + " nowSdkversion =" + nowSdkversion + " cacheSdkversion = " + cacheSdkversion);
        }


        return isUseNew;
    }

    /**
     * 请求撤回接口
     */
    private static void requestRecall(Context context) {
        LogUtil.d("plugin==>>请求撤回接口");
        // A recall wipes the local plugin files and resyncs from assets. No recall moves on to the
        // update check, and both of its outcomes resync, so every branch ends in syncPluginApk.
        PluginRecallManager.requestRecall(context, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.d("plugin==>>撤回插件");
                //重新同步插件
                clearCachePlugin(context);
                syncPluginApk(context);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("plugin==>>检查更新");
                PluginUpdateManager.checkUpdate(context, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        LogUtil.d("plugin==>>下载更新文件完成");
                        //重新同步插件
                        syncPluginApk(context);
                    }

                    @Override
                    public void onFailure(String msg) {
                        //重新同步插件
                        syncPluginApk(context);
                    }
                });
            }
        });
    }

    /**
     * Loads whatever file is at sPluginApk. On success, the class loader is given to EvdelixSdkApi
     * and UserCenterCallback before pluginInitCallback fires. Returns true on every path that does
     * not throw, so callers learn of failure only through the retry or the exception.
     */
    private static boolean initPlugin(Context context, boolean throwException) {
        String pluginPath = sPluginApk;
        File apkFile = new File(pluginPath);
        PluginItem pluginItem = new PluginItem();
        pluginItem.pluginPath = apkFile.getAbsolutePath();
        pluginItem.packageInfo = DLUtils.getPackageInfo(context, pluginItem.pluginPath);
        DLPluginPackage evdelixPackage = DLPluginManager.getInstance(context).loadApk(pluginItem.pluginPath);

        if (evdelixPackage == null) {
            LogUtil.d("加载的插件不合法, 清除插件");
            // Wiping the files first means the retry finds neither a working APK nor an update, so
            // it copies the bundled assets plugin.
            clearCachePlugin(context);
            if (throwException) {
                // 正常情况下，第一次是不会抛异常的
                // 用于重试第二次的时候，如果仍然失败，抛出异常
                throw new RuntimeException("sdk plugin not legal");
            }
            //插件合法性校验失败,重新加载插件
            retryAsynPlugin(context);
        } else {
            EvdelixSdkApi.setDexClassLoader(evdelixPackage.classLoader);
            EvdelixSdkApi.setPackageName(pluginItem.packageInfo.packageName);//把插件包名存入到SDK中
            UserCenterCallback.setDexClassLoader(evdelixPackage.classLoader);
            EvdelixSdkApi.pluginInitCallback.onSuccess(null);
            LogUtil.d("plugin init end time:" + System.currentTimeMillis());
        }
        LogUtil.d("end load plugin==>>" + System.currentTimeMillis());
        return true;
    }

    /**
     * 清除插件相关数据
     */
    private static void clearCachePlugin(Context context) {
        // Unlike deletePlugin, this also clears the stored update config and version pair. A later
        // sync then has no old MD5 to check against, and requestRecall finds no versions to send.
        LogUtil.d("clearCachePlugin");
        //删除插件文件并清除缓存配置
        FileUtils.deleteFile(sPluginApk);
        FileUtils.deleteFile(sUpdatePluginApk);
        clearCachePluginPf(context);
    }

    /**
     * loadPluginApk calls this on its own when no update file exists, so metadata for a missing
     * update is dropped.
     */
    public static void clearCachePluginPf(Context context) {
        PreferenceUtil.putString(context, "evdelix_sdk_plugin_update_config", "");
        PreferenceUtil.putString(context, EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW, "");
    }

    /**
     * 删除插件和已下载的更新文件
     */
    public static void deletePlugin() {
        // Deletes the files but leaves SharedPreferences untouched, unlike clearCachePlugin.
        FileUtils.deleteFile(sUpdatePluginApk);
        FileUtils.deleteFile(sPluginApk);
    }

    /**
     * Reads SDK_VERSION from the bundled config JSON, leaving the result empty when no config is
     * found. An empty or malformed version sends isUseNewPlugin into its catch block, so it
     * returns true.
     */
    private static String getPluginVersion(Context context) {
        String pluginVersion = "";
        JSONObject jsonObject = ConfigUtils.getConfigJson(context);
        if (jsonObject != null) {
            pluginVersion = jsonObject.optString("SDK_VERSION");
        }
        return pluginVersion;
    }
}
