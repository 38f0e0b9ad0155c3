/*
 * Mutable record shared with EvdelixRetryManager in the same package, which sends url and data and
 * raises retryCount. The other fields are fixed at construction, apart from dataType, which is set
 * with data.
 */
package com.evdelix.net_retry;

import com.evdelix.net_retry.http.request.Request;

import java.util.Map;

/**
 * A failed request waiting to be sent again: its URL, how it is sent, its body, and how many
 * attempts the retry manager has made.
 */
public class EvdelixRetryModel {
    final String url;
    final Request.RequestMethod method;
    final String accessToken;
    /**
     * The number of attempts already made. A starting value of 2 leaves only one attempt before
     * the manager drops the model.
     */
    long retryCount;
    final long createTime;
    /**
     * Null until setData is called; the manager sends it as the JSON body.
     */
    Map<String, Object> data;
    Request.DataType dataType;

    public EvdelixRetryModel(String url, Request.RequestMethod method, String accessToken,
                             long retryCount, long createTime) {
        this.url = url;
        this.method = method;
        this.accessToken = accessToken;
        this.retryCount = retryCount;
        this.createTime = createTime;
    }

    public void setData(Map<String, Object> data, Request.DataType dataType) {
        this.data = data;
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        // Contains the whole data map, so every log line that prints a model shows its request
        // body. accessToken is left out.
        return "EvdelixRetryModel{url=" + url + ", method=" + method + ", dataType=" + dataType
                + ", retryCount=" + retryCount + ", createTime=" + createTime + ", data=" + data + "}";
    }
}
