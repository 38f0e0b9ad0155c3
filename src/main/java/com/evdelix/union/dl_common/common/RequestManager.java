/*
 * Passes the URL through SwitchDomainManager and sends the request with NetworkClient.requestJson,
 * then turns the reply envelope into the caller's success or failure.
 */
package com.evdelix.union.dl_common.common;

import com.evdelix.union.dl_common.network.NetworkClient;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a union request (signed common params around params) and unwraps the reply
 * {"code":0,"msg":"…","data":{…}}: code 0 gives data (an empty object when absent), any other
 * code gives onFail(code, msg). A network failure passes NetworkClient's code.
 */
public class RequestManager {

    public static void request(String url, Map<String, Object> params, final HttpCallback<JSONObject> callback) {
        // The base is read per request, so a changed switch-domain setting applies from the next
        // call.
        String realUrl = SwitchDomainManager.getInstance().getUrl(url);
        LogUtil.d("RequestManager request " + realUrl);
        NetworkClient.getInstance().requestJson(realUrl, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing code reads as -1. For example, {"msg":"x"} gives onFail(-1, "x").
                int code = result.optInt("code", -1);
                if (code == 0) {
                    JSONObject data = result.optJSONObject("data");
                    callback.onSuccess(data == null ? new JSONObject() : data);
                } else {
                    // optString gives "" when msg is absent.
                    callback.onFail(code, result.optString("msg"));
                }
            }

            @Override
            public void onFail(int code, String error) {
                // Network failures pass through with NetworkClient's code and text unchanged.
                callback.onFail(code, error);
            }
        });
    }
}
