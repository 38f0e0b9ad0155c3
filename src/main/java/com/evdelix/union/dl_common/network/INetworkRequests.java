/*
 * Contract for an HTTP client: init takes a Context first, and each request reports its outcome
 * through an HttpCallback's onSuccess or onFail.
 */
package com.evdelix.union.dl_common.network;

import android.content.Context;

import com.evdelix.union.dl_common.network.interfaces.HttpCallback;

import java.util.Map;

public interface INetworkRequests {
    void init(Context context);

    void requestJsonNormal(String url, Map<String, Object> params, HttpCallback callback);

    void get(String url, HttpCallback callback);

    void requestJson(String url, Map<String, Object> verify, HttpCallback callback);
}
