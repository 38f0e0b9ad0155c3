/*
 * Asks the server whether the applied plugin update should be withdrawn and reports the answer
 * through the caller's callback. onSuccess means recall; onFailure means no recall or no usable
 * answer. The version sent comes from the "old&new" preference that PluginManager also clears.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.core.Url;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PluginRecallManager {

    public static void requestRecall(final Context context, final UnionCallBack callBack) {
        String versions = PreferenceUtil.getString(context, PluginManager.EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW);
        // No cached versions: reports failure with a null message and sends no request.
        if (TextUtils.isEmpty(versions)) {
            callBack.onFailure(null);
        } else {
            String versionsArray[] = versions.split("&");
            // Needs exactly one '&'. "3.4&3.5" gives two parts, but "3.4", "3.4&" (trailing empty
            // parts are dropped) or "3.4&3.5&x" fail without a request.
            if (versionsArray.length != 2) {
                LogUtil.d("requestRecall:" + versionsArray.length);
                callBack.onFailure(null);
            } else {
                // Only the old version, the first part, is sent; the new version is not used.
                String sdk_version = versionsArray[0];

                String sdk_type = "1";//sdk类型
                Map<String, Object> map = new HashMap<>();
                map.put("sdk_type", sdk_type);
                map.put("old_sdk_version", sdk_version);
                // The reply body arrives as a String and is parsed here.
                BHttpUtil.getInstance(context).post(Url.RECALL_URL, map, true, false, true, false, new UnionCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int ret = jsonObject.optInt("ret");
                                LogUtil.d("检查插件是否需要撤回:" + result);
                                // A recall happens only when ret is 1 and content.status is true.
                                // A missing content object makes optBoolean throw a
                                // NullPointerException, which the catch below turns into a
                                // failure.
                                if (ret == 1) {//请求成功
                                    JSONObject contentJsonObject = jsonObject.optJSONObject("content");
                                    boolean status = contentJsonObject.optBoolean("status");//true / false: 撤回 / 无需撤回
                                    if (status) {
                                        callBack.onSuccess(null);
                                    } else {
                                        callBack.onFailure("");
                                    }

                                } else {
                                    callBack.onFailure("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callBack.onFailure("");
                            }
                            // Logged after the branch, so this line runs even when parsing failed.
                            LogUtil.d("onSuccess:" + result);
                        } else {
                            callBack.onFailure("");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        LogUtil.d("onFailure:" + msg);
                        // Transport errors end in the same empty-message failure as a no-recall
                        // answer, so callers cannot tell the two apart.
                        callBack.onFailure("");

                    }
                });
            }
        }

    }
}
