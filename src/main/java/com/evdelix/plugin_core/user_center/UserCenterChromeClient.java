/*
 * getInstance keeps one client per Context in a static map, so the page's file request and the
 * later onActivityResult, both reached through the same context, share mFilePathCallback.
 * onShowFileChooser stores the page's callback and starts the chooser from that context, which
 * must therefore be an Activity; onActivityResult answers the page and clears the callback.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心 WebChromeClient，每个 Context 一个：把加载进度交给 UserCenterWebView，
 * 网页选择文件时打开系统选择器，并在 onActivityResult 中把结果交回网页
 */
public class UserCenterChromeClient extends WebChromeClient {

    /**
     * onActivityResult uses this code to pick out the chooser's result and ignores all other
     * request codes.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10001;
    private static final Map<Context, UserCenterChromeClient> mInstances = new HashMap<Context, UserCenterChromeClient>();

    private final Context mContext;
    private ValueCallback<Uri[]> mFilePathCallback;

    private UserCenterChromeClient(Context context) {
        mContext = context;
    }

    public static synchronized UserCenterChromeClient getInstance(Context context) {
        UserCenterChromeClient instance = mInstances.get(context);
        if (instance == null) {
            instance = new UserCenterChromeClient(context);
            mInstances.put(context, instance);
        }
        return instance;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Views of any other type only get the default handling.
        if (view instanceof UserCenterWebView) {
            ((UserCenterWebView) view).onProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The page waits for an answer to each request, so an unanswered one is cancelled first.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        ((Activity) mContext).startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        // Returning true tells the WebView that the callback will be answered later.
        return true;
    }

    /**
     * The result may arrive twice (EvdelixSdkApi and the dialog's web view both pass it on); only
     * the first one answers the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        // A cancelled chooser or a missing intent gives null, which the page takes as no file.
        // Only data.getData() is read, so at most one file comes back.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a second delivery of the same result returns early.
        mFilePathCallback = null;
    }
}
