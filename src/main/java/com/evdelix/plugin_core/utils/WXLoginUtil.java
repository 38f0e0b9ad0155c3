/*
 * Drives WeChat login through the WeChat open SDK. call() sends an authorization request with
 * isLoging set, and the host's onResume then reads the result string stored in preferences under
 * wx_user and hands it to the callback. Instances come either from the public constructor, which
 * takes the activity and callback, or from the lazily created singleton, which gets them only
 * through call(Activity, UnionCallBack). The login flags are plain fields shared by these calls,
 * so a call must precede onResume for anything to be delivered.
 */
package com.evdelix.plugin_core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.test.HostAnalysisManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * @Description: 微信登录
 */
public class WXLoginUtil {
    private IWXAPI api;
    private String appid;

    private WXLoginUtil() {
    }

    private static WXLoginUtil sInstance;

    /**
     * The singleton starts with no activity, callback or appid. call() without arguments needs an
     * activity, so use the two-argument call with this instance.
     */
    public static WXLoginUtil getInstance() {
        if (sInstance == null) {
            sInstance = new WXLoginUtil();
        }
        return sInstance;
    }

    private boolean isLogined;

    public boolean isLogin() {
        return isLogined;
    }

    public void setLogin(boolean isLogined) {
        this.isLogined = isLogined;
    }

    /**
     * Marks a pending request so that onResume reads the preference only once per call.
     */
    public boolean isLoging = false;
    /**
     * Gates delivery in onResume. Each call sets it true, and because it is public, a caller can
     * clear it to suppress the callback.
     */
    public boolean isAccountLoging = true;
    private UnionCallBack<String> callback;
    private Activity activity;


    public WXLoginUtil(Activity activity, UnionCallBack<String> callback) {
        this.activity = activity;
        this.callback = callback;
        appid = XmlUtils.getXmlTagWithKey(activity, "wx_appid");
    }

    public void call() {
        // When WeChat is missing, only a toast and an analytics event happen. The flags are left
        // as they were, so onResume has no new request to handle.
        if (!isWeixinAvilible(activity)) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
            HostAnalysisManager.onEvent(activity, "dl_sdk_wechat_not_install");
        } else {
            isAccountLoging = true;
            SendAuth.Req req;
            isLoging = true;
            // The API object is recreated, and the app registered again, on every call.
            api = WXAPIFactory.createWXAPI(activity, appid, true);
            api.registerApp(appid);
            req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_微信登录";
            api.sendReq(req);
        }

    }

    /**
     * 使用指定的 Activity 和回调拉起微信授权
     */
    @SuppressWarnings("Duplicates")
    public void call(final Activity activity, final UnionCallBack callback) {
        if (!isWeixinAvilible(activity)) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
            HostAnalysisManager.onEvent(activity, "dl_sdk_wechat_not_install");
        } else {
            // Like call(): the next onResume picks up the result and passes it to the callback.
            isAccountLoging = true;
            isLoging = true;
            // Replacing these fields makes a later onResume report to this callback and activity
            // instead of the ones from the constructor.
            this.callback = callback;
            this.activity = activity;
            this.appid = XmlUtils.getXmlTagWithKey(activity, "wx_appid");
            SendAuth.Req req;
            api = WXAPIFactory.createWXAPI(activity, appid, true);
            api.registerApp(appid);
            req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_微信登录";
            api.sendReq(req);
        }

    }

    public void onResume() {
        if (isLoging) {
            isLoging = false;
            String result = PreferenceUtil.getString(activity, "wx_user");
            // Clearing the stored value before checking it keeps a stale result from being
            // delivered after a later request.
            PreferenceUtil.putString(activity, "wx_user", "");
            if (!TextUtils.isEmpty(result)) {
                if (isAccountLoging) {
                    if (TextUtils.isEmpty(result)) {
                    } else {
                        callback.onSuccess(result);
                    }
                }
            } else {
                // An empty or missing result is treated as the user cancelling.
                Toast.makeText(activity, "取消微信授权登录", Toast.LENGTH_SHORT).show();
                LogUtil.d("微信授权失败，wx_user为null");
            }
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


}
