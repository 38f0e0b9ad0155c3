/*
 * Umeng analytics contract: lifecycle and event calls take a Context, page calls take only a page
 * name, and events carry a string map.
 */
package com.evdelix.plugin_common_classes.protocol;

import android.content.Context;

import java.util.Map;

/**
 * Umeng statistics: lifecycle, events, pages and failure reports.
 */
public interface IUmengProtocol {

    void init(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onEvent(Context context, String eventId, Map<String, String> map);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    /**
     * Reports a failed request by its url, error code and message.
     */
    void reportFailureError(String url, int errorCode, String errorMsg);

    /**
     * The session length is given in milliseconds.
     */
    void setSessionContinueMillis(long millis);
}
