/*
 * Asks the server whether a newer plugin package exists and, if one is announced, downloads it
 * into the app's private files directory. The file is accepted only when its MD5 matches the
 * announced digest. checkUpdate posts the SDK type and parses the reply, then checkPlugin decides
 * whether a download is needed and downloadNewPlugin fetches and verifies the file. The announced
 * digest and version are saved to preferences before any file check, and the old-and-new version
 * pair only after a verified download. The caller's callback gets onSuccess only for a verified
 * new file; every other outcome, including an identical plugin already on disk, is reported as
 * onFailure with an empty message.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.core.Url;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 检测插件更新信息
 */

public class PluginUpdateManager {

    private static final int SDK_TYPE = 1;

    private static final int YSDK_TYPE = 2;

    private static final String UPDATE_PLUGIN_NAME="evdelix_update_plugin.apk";
    private static final String UPDATE_PLUGIN_END_DIR_PATH="evdelix";
    private static final String SDK_HOST_VERSION="1";

    private static PluginUpdateManager mInstance;
    public static final String EVDELIX_SDK_PLUGIN_UPDATE_CONFIG = "evdelix_sdk_plugin_update_config";

    private PluginUpdateManager() {

    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * build one.
     */
    public static synchronized PluginUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new PluginUpdateManager();
        }
        return mInstance;
    }

    public void init(){
    }


    /**
     * The result arrives asynchronously through callBack. A reply counts only when its ret field
     * is 1. A missing ret reads as -1, and a missing content object throws JSONException; both end
     * in onFailure.
     */
    public static void checkUpdate(final Context context, final UnionCallBack callBack) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("sdk_type", HostSdkSwitchManager.getSdkSwitchInstance(context).getUpdateSdkType());

        BHttpUtil.getInstance(context).post(Url.GET_PLUGIN_UPDATE_INFO, map,
                true, false, true, false, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object msg) {
                        try {
                            JSONObject retContentJb = new JSONObject(msg.toString());
                            LogUtil.d("checkUpdate:" +msg);
                            int ret = retContentJb.optInt("ret", -1);
                            if (ret == 1) {
                                JSONObject contentJb = retContentJb.getJSONObject("content");
                                String file_md5 = contentJb.optString("file_md5");
                                String sdk_version = contentJb.optString("sdk_version");
                                String url = contentJb.optString("url");
                                // Example: if evdelix/evdelix_update_plugin.apk already exists
                                // with the announced digest, checkPlugin returns false and the
                                // caller hears onFailure even though the plugin is current.
                                if (checkPlugin(context, url, file_md5, sdk_version)) {
                                    downloadNewPlugin(context, url, sdk_version,file_md5 ,callBack);
                                } else {
                                    callBack.onFailure("");
                                }
                            } else {
                                callBack.onFailure("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailure("");
                        }


                    }

                    @Override
                    public void onFailure(String msg) {
                        callBack.onFailure("");
                    }
                });
    }


    /**
     * Returns false only when the plugin file already exists and its digest equals a non-empty
     * announced md5. A file with a different digest is deleted before returning true. With an
     * empty announced md5, or if hashing throws, an existing file is kept and true is still
     * returned.
     */
    private static boolean checkPlugin(Context context,String url, String file_md5, String sdk_version) {
        // Runs first, so the announced digest and version are stored even when no download
        // follows.
        saveCachePluginFile(context,file_md5, sdk_version);
        LogUtil.d("requestPluginUpdate has new plugin:" + url);
        // 检测插件是否已经存在，并比较md5
        String filePath=context.getFilesDir().getAbsolutePath()+File.separator+UPDATE_PLUGIN_END_DIR_PATH+File.separator+UPDATE_PLUGIN_NAME;
        File zipfile = new File(filePath);
        if (zipfile.exists()){
            LogUtil.d("插件已经存在");
            try {
                String fileMd5=FileUtils.getMd5ByFile(zipfile);
                if (!TextUtils.isEmpty(file_md5)){
                    if (file_md5.equals(fileMd5)){
                        LogUtil.d("插件已经存在 并且md5 一模一样");
                        return false;
                    }else {
                        LogUtil.d("插件已经存在 但是md5 不一样");
                        FileUtils.deleteFile(zipfile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Stores the pair as one JSON string with keys fileMd5 and sdk_version under
     * EVDELIX_SDK_PLUGIN_UPDATE_CONFIG; any failure is printed and ignored.
     */
    private static void saveCachePluginFile(Context context , String file_md5, String sdk_version) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileMd5", file_md5);
            jsonObject.put("sdk_version", sdk_version);
            PreferenceUtil.putString(context, EVDELIX_SDK_PLUGIN_UPDATE_CONFIG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the same path checkPlugin inspects, so a verified download becomes the file the
     * next check compares against.
     */
    private static void downloadNewPlugin(final Context context, String url, final String sdk_version,final String file_md5, final UnionCallBack callBack) {
        LogUtil.d("start downloadNewPlugin");
        // Only URLs beginning with http pass, which also admits https; anything else, including an
        // empty string, fails at once without a network call.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
           final String updatePluginPath = context.getFilesDir().getAbsolutePath()+File.separator+UPDATE_PLUGIN_END_DIR_PATH+File.separator+UPDATE_PLUGIN_NAME;
            BHttpUtil.getInstance(context).download(url, updatePluginPath, new UnionCallBack() {

                @Override
                public void onSuccess(Object msg) {
                    File zipfile = new File(updatePluginPath);
                    if (zipfile.exists()){
                        String fmd5 = FileUtils.getMd5ByFile(zipfile);
                        // Compares the digest of the file on disk with the md5 from the server
                        // reply, so a download whose content differs is reported as a failure.
                        if (fmd5.equals(file_md5)){
                            // Records the current and new versions joined by an ampersand, for
                            // example 1.0.2&1.0.3, and only after verification succeeds.
                            PreferenceUtil.putString(context, "evdelix_sdk_plugin_version_old_and_new", DeviceInfo.getInstance().getSdkVer()+"&"+ sdk_version);
                            LogUtil.d("downloadNewPlugin onSuccess");
                            callBack.onSuccess("");
                        }else {
                            callBack.onFailure("");
                        }

                    }else {
                        LogUtil.d("downloadNewPlugin no exists");
                        callBack.onFailure("");
                    }
                }

                @Override
                public void onFailure(String msg) {
                    LogUtil.d("downloadNewPlugin onFail");
                    callBack.onFailure("");
                }
            });
        }else {
            LogUtil.d("url不合法");
            callBack.onFailure("");
        }
    }

}
