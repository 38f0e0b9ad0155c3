/*
 * A WebView that enables JavaScript, DOM storage, file access and cookies, exposes a JavaScript
 * bridge named UnionSDK, and hands some link schemes to other apps instead of loading them. When
 * the page itself fails, it hides itself and remembers the failing URL. If a no-network image and
 * a reload button were supplied, it shows them, and pressing reload loads that URL again and swaps
 * the views back. All constructors run the same setup, and activity results are forwarded to the
 * chrome client obtained during that setup.
 */
package com.evdelix.plugin_core.user_center;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.test.HostAnalysisManager;
import com.evdelix.plugin_core.utils.LogUtil;

public class BaseWebView extends WebView {
    public Button getReloadBtn() {
        return reloadBtn;
    }

    public void setReloadBtn(Button reloadBtn) {
        this.reloadBtn = reloadBtn;
    }

    private Button reloadBtn;

    public ImageView getNoNetIv() {
        return noNetIv;
    }

    public void setNoNetIv(ImageView noNetIv) {
        this.noNetIv = noNetIv;
    }

    private ImageView noNetIv;

    /**
     * Aliases for the no-network image: getImageView and setImageView read and write the same
     * field as getNoNetIv and setNoNetIv.
     */
    public ImageView getImageView() {
        return noNetIv;
    }

    public void setImageView(ImageView imageView) {
        this.noNetIv= imageView;
    }

    /**
     * URL of the last page that failed, set by either error callback and reloaded by the reload
     * button; null until an error occurs.
     */
    private String failingUrl;

    private UserCenterChromeClient userCenterChromeClient;
    private UnionUserInfo userInfo;

    public BaseWebView(Context context) {
        super(context);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UnionUserInfo getUserInfo() {
        return this.userInfo;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {

        UserCenterJsInterface userCenterJsInterface = new UserCenterJsInterface();
        // Pages reach the bridge object's exposed methods through the global name UnionSDK.
        this.addJavascriptInterface(userCenterJsInterface, "UnionSDK");

        WebSettings webSettings = this.getSettings();
        webSettings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        //设置是否为大视窗口，尤其是针对在 Html 中设置了 Viewport 元素
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        //可调试版本开启 WebView 远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        userCenterChromeClient = UserCenterChromeClient.getInstance(getContext());

        this.setWebChromeClient(userCenterChromeClient);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverrideLoading = true;
                LogUtil.d("shouldOverrideUrlLoading = " + url);
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no app can dial, the error is printed and true is still returned, so
                        // the page does not try to load the tel: URL.
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("weixin:")){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                        HostAnalysisManager.onEvent(getContext(), "dl_sdk_wechat_jump");
                    } catch (Exception e) {
                        // Any failure to launch is treated as WeChat being absent: the user sees a
                        // toast asking them to install it, and that analytics event is logged
                        // instead of the jump event.
                        Toast.makeText(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                        HostAnalysisManager.onEvent(getContext(), "dl_sdk_wechat_not_install");
                        e.printStackTrace();
                    }
                } else if(url.endsWith(".apk")){
                    // The .apk test looks at the end of the whole string, so a URL with a query
                    // after the file name, such as game.apk?v=1, is not matched and loads in
                    // place.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    getContext().startActivity(intent);
                } else {
                    shouldOverrideLoading = false;
                }
                return shouldOverrideLoading;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean shouldOverrideLoading = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                    String url = request.getUrl().toString();
                    if (url.startsWith("tel:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("weixin:")){
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(intent);
                            HostAnalysisManager.onEvent(getContext(), "dl_sdk_wechat_jump");
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                            HostAnalysisManager.onEvent(getContext(), "dl_sdk_wechat_not_install");
                            e.printStackTrace();
                        }
                    }  else if(url.endsWith(".apk")){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        getContext().startActivity(intent);
                    } else {
                        shouldOverrideLoading = false;
                    }
                    return shouldOverrideLoading;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing shows the no-network view, not a failed image or
                // script on it.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                    failingUrl = request.getUrl().toString();
                }
                setVisibility(GONE);

                // The error view appears only when an image was supplied. Only the image is
                // checked for null; the reload button is then shown and given its click handler,
                // so both views should be supplied together.
                if (BaseWebView.this.getImageView() != null) {
                    BaseWebView.this.getImageView().setVisibility(VISIBLE);
                    BaseWebView.this.getReloadBtn().setVisibility(VISIBLE);
                    initListener();
                }

                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d("failingUrl++++++++++++++++++++" + failingUrl);
                BaseWebView.this.failingUrl = failingUrl;
                BaseWebView.this.setVisibility(GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });


    }

    /**
     * Replaces the button's listener each time the error view is shown. A click reloads
     * failingUrl, shows the WebView and makes the image and button INVISIBLE, so they keep their
     * layout space.
     */
    private void initListener() {
        getReloadBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUrl(failingUrl);
                setVisibility(VISIBLE);
                getImageView().setVisibility(INVISIBLE);
                getReloadBtn().setVisibility(INVISIBLE);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        userCenterChromeClient.onActivityResult(requestCode, resultCode, data);
    }

}
