/*
 * Reads build-time identifiers for the running app. Four getters pull values from the manifest
 * meta-data, and getEvdelixVersion reads SDK_VERSION from a bundled JSON asset off the main
 * thread. checkNewPackage compares one of these local versions with a server-supplied one. Each
 * lookup falls back to the empty string when its source or value is missing.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.evdelix.CommonListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoUtil {
    /**
     * Manifest meta-data keys, read through PackageManager.GET_META_DATA; each getter looks up
     * exactly one of them.
     */
    private static final String DL_CHANNEL_ID = "DL_CHANNEL_ID";
    private static final String DL_GAME_CHANNEL_ID = "DL_GAME_CHANNEL_ID";
    private static final String DL_GAME_ID = "DL_GAME_ID";
    private static final String DL_APPID = "DL_APPID";


    /**
     * Hands the result to listener rather than returning it, because the asset is read in an
     * AsyncTask. The callback runs on the main thread in onPostExecute, and AsyncTask.execute must
     * itself be called from the main thread.
     */
    public static void getEvdelixVersion(Context context, CommonListener<String> listener) {
        AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object[] objects) {
                String result = "";
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The whole asset is copied into memory in 1024-byte chunks and decoded with
                    // the platform default charset. A missing asset or a read error leaves result
                    // as the empty string.
                    InputStream channel_info_in = context.getResources().getAssets().open("evdelix_chameleon/sdk_config.json");
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = channel_info_in.read(buf)) != -1) {
                        baos.write(buf, 0, bytesRead);
                    }
                    channel_info_in.close();
                    byte[] data = baos.toByteArray();
                    result = new String(data);
                } catch (IOException ignored) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e("_update_", "onPostExecute: " + s);
                try {
                    // An empty or malformed string, or an object without SDK_VERSION, throws
                    // JSONException, and the listener then receives "" instead of a version.
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("_update_", "CUR_SDK_VERSION:" + jsonObject.getString("SDK_VERSION"));
                    listener.result(jsonObject.getString("SDK_VERSION"));
                } catch (JSONException e) {
                    listener.result("");
                }
            }
        };
        task.execute();
    }

    public static String getEvdelixGameId(Context context) {
        String value = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Meta-data values may be stored as numbers or strings, so get() followed by
            // toString() returns either as text. A missing key or bundle leaves the empty string.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(DL_GAME_ID) != null)
                value = applicationInfo.metaData.get(DL_GAME_ID).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getEvdelixAppId(Context context) {
        String value = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(DL_APPID) != null)
                value = applicationInfo.metaData.get(DL_APPID).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getEvdelixPkgId(Context context) {
        String value = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the DL_GAME_CHANNEL_ID entry; getEvdelixChannelId reads DL_CHANNEL_ID.
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(DL_GAME_CHANNEL_ID) != null)
                value = applicationInfo.metaData.get(DL_GAME_CHANNEL_ID).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getEvdelixChannelId(Context context) {
        String value = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                if (applicationInfo.metaData.get(DL_CHANNEL_ID) != null)
                    value = applicationInfo.metaData.get(DL_CHANNEL_ID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static String getApkVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reports true to hasNewPackageListener when newVer differs from the local version. With
     * isEvdelix, the local version is the SDK_VERSION asset value and the answer arrives
     * asynchronously. Otherwise it is the APK versionName, and the listener is called before this
     * method returns.
     */
    public static void checkNewPackage(Context context, boolean isEvdelix, String newVer, CommonListener hasNewPackageListener) {
        if (isEvdelix)
            getEvdelixVersion(context, new CommonListener() {
                @Override
                public void result(Object obj) {
                    // An unreadable SDK version counts as outdated. For example, a local "1.2.0"
                    // with newVer "1.2.0" gives false, while a local "" gives true.
                    if (((String) obj).isEmpty())
                        hasNewPackageListener.result(true);
                    else
                        hasNewPackageListener.result(!obj.equals(newVer));
                }
            });
        else {
            hasNewPackageListener.result(!getApkVersion(context).equals(newVer));
        }
    }

}
