/*
 * Lazily created singleton that passes plugin requests to HttpUtil. post turns the params map into
 * JSON with Gson, download wraps the save path in a File, and both hand the callback straight to
 * HttpUtil.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.utils.HttpUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

/**
 * 插件接口的 http 请求
 */
public class BHttpUtil {

    private static BHttpUtil sInstance;

    /**
     * The context is not stored, and the public constructor lets code create instances outside
     * getInstance.
     */
    public BHttpUtil(Context context) {
    }

    public static synchronized BHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BHttpUtil(context);
        }
        return sInstance;
    }

    /**
     * 以 json POST params, 返回的内容 (String) 交给 callBack.onSuccess.
     * flag1 到 flag4 的含义不明, 不起作用
     */
    public void post(String url, Map<String, Object> params, boolean flag1, boolean flag2, boolean flag3, boolean flag4, UnionCallBack callBack) {
        // A new Gson is built on every call; a null map becomes the JSON text null.
        HttpUtil.post(url, new Gson().toJson(params), callBack);
    }

    public void download(String url, String savePath, UnionCallBack callBack) {
        HttpUtil.download(url, new File(savePath), callBack);
    }
}
