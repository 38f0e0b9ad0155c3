/*
 * Extends BaseWebView so the user-center page reports its progress and failures to the screen that
 * hosts it. The chrome client feeds onProgressChanged, which fires onProgressFinish at 100. The
 * overriding setWebViewClient wraps every client it is given, sending page finish to the progress
 * callback and revealing the error TextView on a load failure. The callback and the TextView are
 * set after construction, so events that arrive before the setters run are dropped by the null
 * checks.
 */
package com.evdelix.plugin_core.user_center;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 用户中心的 WebView：向 IWebViewProgressCallback 报告加载完成，加载失败时显示错误提示
 */
public class UserCenterWebView extends BaseWebView {

    private IWebViewProgressCallback progressCallback;
    private TextView loadErrorView;

    public UserCenterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressCallback(IWebViewProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setTextView(TextView loadErrorView) {
        this.loadErrorView = loadErrorView;
    }

    /**
     * Called by UserCenterChromeClient.
     */
    void onProgressChanged(int newProgress) {
        // Only the value 100 counts as finished. Smaller values are ignored, and nothing is
        // reported when no callback is set.
        if (newProgress == 100 && progressCallback != null) {
            progressCallback.onProgressFinish();
        }
    }

    private void showLoadError() {
        if (loadErrorView != null) {
            loadErrorView.setVisibility(VISIBLE);
        }
    }

    /**
     * BaseWebView sets its client in its constructor. The client is wrapped, so BaseWebView's url
     * handling stays and page finish and load errors are reported here as well.
     */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        // The wrapper reads progressCallback when each event happens, not when the wrapper is
        // built. A callback set after the constructor's setWebViewClient call still gets events.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The wrapped client runs first, so its own handling is done before the callback
                // hears of the finish.
                client.onPageFinished(view, url);
                if (progressCallback != null) {
                    progressCallback.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                client.onReceivedError(view, request, error);
                // A failed subresource, such as an image or a script, leaves the page shown. Only
                // a main-frame failure brings up the error view.
                if (request.isForMainFrame()) {
                    showLoadError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
                // The older callback carries no request to tell frames apart, so every error it
                // reports shows the error view.
                showLoadError();
            }
        });
    }
}
