/*
 * Wraps HTTP access for the plugin: post and download hand their work to task objects, while get
 * performs a blocking GET through HttpURLConnection and both getAsyn overloads run get on a fresh
 * thread. Every GET address first passes through SwitchDomainManager, so the host actually
 * contacted may differ from the one given.
 */
package com.evdelix.plugin_core.utils;

import android.app.Activity;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.test.DownloadTask;
import com.evdelix.plugin_core.test.RequestTask;
import com.evdelix.union.dl_common.common.SwitchDomainManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description: 提供http请求操作接口
 */
public class HttpUtil {
    public static void post(String url, String jsonStr, final UnionCallBack callBack) {
        final RequestTask task = new RequestTask(url, jsonStr, callBack);
        task.execute();
    }

    public static void download(String url, File targetFile, final UnionCallBack callBack) {
        final DownloadTask task = new DownloadTask(url, targetFile, callBack);
        task.execute();
    }

    /**
     * The result is delivered on the activity's UI thread. Because get swallows errors, onSuccess
     * is also called, with null, when the request fails.
     */
    public static void getAsyn(final Activity activity, final String url, final UnionCallBack callBack) {
        new Thread() {
            public void run() {
                final String result = get(url);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callBack.onSuccess(result);
                    }
                });
            }
        }.start();
    }


    /**
     * Unlike the Activity overload, the callback runs on the background thread, so it must not
     * touch views directly.
     */
    public static void getAsyn(final String url, final UnionCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                final String result = get(url);
                callBack.onSuccess(result);
            }
        }).start();
    }

    /**
     * Blocks the calling thread. Returns null on any exception, such as a malformed URL, a
     * connection failure, or an error status that makes getInputStream throw.
     */
    public static String get(String urlAddress) {
        BufferedReader reader = null;
        String result = null;
        try {
            URL url = new URL(SwitchDomainManager.getInstance().getUrl(urlAddress));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String strRead;
			StringBuffer builder = new StringBuffer();
            // Lines are joined without separators, so a body with the lines a and b comes back as
            // ab.
            while ((strRead = reader.readLine()) != null) {
                builder.append(strRead);
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
