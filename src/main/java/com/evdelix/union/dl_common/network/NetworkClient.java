/*
 * Sends JSON HTTP requests through one shared Volley queue and reports each result to an
 * HttpCallback. The single instance must be given a Context through init before any request,
 * because every request method adds to the queue that init creates. requestJson passes its
 * argument through transferParams, which wraps it with device, game, channel and agent data.
 * toSignParam and getSign then add an MD5 signature over the sorted fields. requestJsonNormal and
 * get send their input unchanged, and every failure reaches the callback as sErrorCode with
 * Volley's message.
 */
package com.evdelix.union.dl_common.network;

import android.content.Context;
import android.os.Build;

import com.evdelix.union.dl_common.common.NetworkInfo;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.evdelix.union.dl_common.utils.EncryptUtil;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.MapUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class NetworkClient implements INetworkRequests {
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so the queue and context set by init are shared by all callers.
     */
    private static NetworkClient mInstance = new NetworkClient();
    private RequestQueue mRequestQueue;
    private final String TAG = NetworkClient.class.getName();
    private final static int READ_TIME_OUT = 5000;
    private int REQUEST_TIME_OUT = READ_TIME_OUT;
    private Context context;


    public static NetworkClient getInstance() {
        return mInstance;
    }

    private NetworkClient() {

    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.mRequestQueue = Volley.newRequestQueue(context);
    }


    @Override
    public void requestJsonNormal(String url, Map<String, Object> params, final HttpCallback callback) {
        JSONObject jsonObject = null;
        if (params != null) {
            jsonObject = new JSONObject(params);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(sErrorCode, error.getMessage());
                }
            }
        });

        mRequestQueue.add(jsonRequest);

    }
    /**
     * Error code reported for Volley failures.
     * */
    private final static int sErrorCode = -101;

    @Override
    public void get(String url, final HttpCallback callback) {

        // The cast picks the JsonObjectRequest constructor that takes a JSONObject body, so the
        // GET is sent with no body.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(sErrorCode, error.getMessage());
                }
            }
        });

        mRequestQueue.add(jsonRequest);
    }

    @Override
    public void requestJson(String url, Map<String, Object> verify, final HttpCallback callback) {
        LogUtil.d("original_url = " + url);
        JSONObject jsonObject = new JSONObject(transferParams(verify));

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(sErrorCode, error.getMessage());
                }
            }


        });

        mRequestQueue.add(jsonRequest);
    }

    /**
     * Builds the envelope from the fixed info blocks, adds verify only when it has entries, then
     * adds sign. For example, after init, verify {a=1} yields the keys agent, channel_platform,
     * device, game, other, verify and sign. toSignParam is called for its side effect of putting
     * sign into resultMap.
     */
    public Map<String, Object> transferParams(Map<String, Object> verify) {
        Map<String, Object> resultMap = new HashMap<>();
        if (context != null) {
            resultMap.put("channel_platform", NetworkInfo.getChannelPlatForm(context));
        }
        resultMap.put("other", NetworkInfo.getOthers());
        resultMap.put("device", NetworkInfo.getDeviceInfo());
        resultMap.put("game", NetworkInfo.getGameInfo());
        resultMap.put("agent", NetworkInfo.getChannelAgent());
        if (null != verify && !verify.isEmpty()) {
            resultMap.put("verify", verify);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            resultMap = compatibleTransfer(resultMap);
        }
        toSignParam(resultMap);
        return resultMap;

    }

    // Older platforms cannot serialize nested maps, so they are wrapped as JSONObjects.
    private Map<String, Object> compatibleTransfer(Map<String, Object> params) {
        LogUtil.d("Build.VERSION.SDK_INT compatibleTransfer " + Build.VERSION.SDK_INT);

        // Only top-level Map values are wrapped, and the input map is left unmodified.
        Map<String, Object> object = new HashMap<>();
        Object value = null;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            value = entry.getValue();
            if (value instanceof Map) {
                value = new JSONObject((Map) value);
            }
            object.put(entry.getKey(), value);
        }
        return object;
    }


    private Map<String, Object> toSignParam(Map<String, Object> params) {
        // A TreeMap orders the keys so that the signature does not depend on HashMap order. Newer
        // platforms sign each value as Gson JSON with nulls kept and no HTML escaping, so a string
        // x is signed as "x" with quotes. Older platforms sign the raw values. sign is put in only
        // after tempSign is built, so the signature never covers itself.
        Map<String, Object> tempSign = new TreeMap<>();
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                tempSign.put(entry.getKey(), entry.getValue());
            } else {
                tempSign.put(entry.getKey(), gson.toJson(entry.getValue()));
            }
        }

        params.put("sign", NetworkClient.getSign(tempSign));
        return params;
    }

    /**
     * Joins the sorted entries as key=value pairs separated by &, appends the UnionSdkInfo secret
     * directly after the last value, and returns the MD5 hex. For example, {a=1, b=2} is hashed as
     * a=1&b=2 followed by the secret. An empty map makes deleteCharAt(-1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getSign(Map<String, Object> params) {
        Map<String, Object> map = MapUtil.sortMapByKey(params);

        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry<String, Object> entry : map.entrySet()) {


            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // On older platforms the values are JSONObjects whose toString writes slashes as
                // \/. The replace restores a plain /, as in the Gson text used on newer platforms.
                stringBuilder = stringBuilder.append(entry.getKey() + "="
                        + entry.getValue().toString().replace("\\/", "/") + "&");
            } else {
                stringBuilder = stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        LogUtil.d("original_sign = " + stringBuilder);
        stringBuilder.append(UnionSdkInfo.getInstance().getUnionPaySign());
        return EncryptUtil.md5(stringBuilder.toString());
    }

}
