/*
 * Callbacks that a user center web view uses to report progress, page loads and fullscreen button
 * visibility.
 */
package com.evdelix.plugin_core.user_center;

/**
 * 用户中心网页加载进度回调
 */
public interface IWebViewProgressCallback {

    void onProgressFinish();

    void onPageFinished(String url);

    void showWithFullscreenButton(boolean visible);
}
