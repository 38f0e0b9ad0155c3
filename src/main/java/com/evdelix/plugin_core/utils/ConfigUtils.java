package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {
    private static final String CONFIG_FILE_NAME = "sdk_config.json";
    private static final String EVDELIX_JSON_CONFIG_PATH = "evdelix_chameleon" + File.separator + CONFIG_FILE_NAME;

    /**
     * Reads assets/evdelix_chameleon/sdk_config.json. Lines are joined without line breaks, which
     * leaves valid JSON intact. Returns null if the asset is missing or is not valid JSON.
     */
    public static JSONObject getConfigJson(Context context) {
        BufferedReader bufReader;
        JSONObject rootJson = null;
        try {
            InputStream in = context.getAssets().open(EVDELIX_JSON_CONFIG_PATH);
            String jsonResult = "";
            Log.d("", "JSON_CONFIG_PATH: " + EVDELIX_JSON_CONFIG_PATH);
            bufReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line ="";
            StringBuilder jsonBuild = new StringBuilder();
            while((line = bufReader.readLine()) != null){
                jsonBuild.append(line);
            }
            bufReader.close();

            Log.d("", "json from StringBuilder, json string: " + jsonBuild.toString());
            jsonResult = jsonBuild.toString();

            rootJson = new JSONObject(jsonResult);
        } catch (JSONException e) {
            Log.e("", "getConfigJson, JSONException. error=" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("", "getConfigJson, IOException. error=" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("", "getConfigJson, Exception. error=" + e.getMessage());
            e.printStackTrace();
        }
        return rootJson;
    }

    /**
     * SDK_SWITCH defaults to "evdelix" when absent or when the config can't be read, and only
     * "xiyou" in any letter case selects that SDK. This overload parses the config file on every
     * call.
     */
    public static boolean isSdkSwitchXiyou(Context context) {
        JSONObject rootJson = getConfigJson(context);
        String sdkSwitchConfig = rootJson == null ? "evdelix" : rootJson.optString("SDK_SWITCH", "evdelix");
        return sdkSwitchConfig.equalsIgnoreCase("xiyou");
    }

    /**
     * Same check on an already parsed config, so the asset is not read again.
     */
    public static boolean isSdkSwitchXiyou(JSONObject rootJson) {
        String sdkSwitchConfig = rootJson.optString("SDK_SWITCH", "evdelix");
        return sdkSwitchConfig.equalsIgnoreCase("xiyou");
    }

}
