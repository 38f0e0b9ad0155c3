/*
 * Drives QQ login through the Tencent SDK and reports the user's openid to a UnionCallBack. The
 * constructor reads the QQ app id from manifest meta-data, and call() then creates the Tencent
 * instance and starts login. The host activity must forward onActivityResult so the SDK can hand
 * the result to a BaseUiListener. On success that listener parses the response as JSON and passes
 * its openid to the callback; errors and cancellation never reach the callback.
 */
package com.evdelix.plugin_core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.core.interfaces.UnionCallBack;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description: QQ登录
 */
public class QQLoginUtil {
    private String appid ;
    public final UnionCallBack<String> callback;
    private Activity activity;
    private Tencent mTencent;
    private UserInfo userInfo;
    /**
     * Shared by every call(). BaseUiListener keeps no state, so reusing it behaves the same as
     * creating a new one, as onActivityResult does.
     */
    private BaseUiListener listener = new BaseUiListener();
    private static final String TAG = "THIRD_LOGIN";


    public QQLoginUtil(Activity activity, UnionCallBack callback) {
        this.activity = activity;
        this.callback = callback;
        this.appid = XmlUtils.getXmlTagWithKey(activity, "qq_appid");
    }

    public void call() {
        LogUtil.e( "qq登录 拉起");
        // mTencent is created here, so initOpenidAndToken and updateUserInfo have no Tencent
        // instance to act on before the first call().
        mTencent = Tencent.createInstance(appid,
                activity.getApplicationContext());
        mTencent.login(activity, "all",
                listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data,
                new BaseUiListener());
    }

    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The token and openid are set only when all three fields are non-empty. A missing
            // field or a null mTencent throws, and the exception is silently swallowed.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    private void updateUserInfo() {
        // Requests user info only when a Tencent instance exists and its session is valid.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {

                }

                @Override
                public void onCancel() {

                }
            };
            userInfo = new UserInfo(activity, mTencent.getQQToken());
            userInfo.getUserInfo(listener);

        }
    }

    /**
     * 是否安装QQ
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for the QQ package name; a null list, or a list without
        // it, gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            try {
                // The callback fires before access_token is read, so a response without
                // access_token still reports the openid. A response without openid throws, the
                // exception is printed, and the callback is never called.
                callback.onSuccess(new JSONObject(response.toString()).getString("openid"));
                String accessToken = new JSONObject(response.toString()).getString("access_token");
                LogUtil.e( "qq登录onSuccess");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError error) {
            Log.e(TAG, error.errorMessage);
            LogUtil.e( "qq登录onError :" + error.errorMessage);
        }

        @Override
        public void onCancel() {
            LogUtil.e( "qq登录onCancel ");
            Toast.makeText(activity, "取消QQ授权登录", Toast.LENGTH_SHORT).show();
        }


    }


}
