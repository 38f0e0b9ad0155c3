// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (QQ sign-in), written from its callers
// in this app. The account that signs in is the stand-in's own setting, signInAs(openid); with none
// set the user cancels. A login's answer waits as the pending result: onActivityResultData hands
// it to the listener given there, or else the login's own listener gets it on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private static final long EXPIRES_IN = 7776000;
    private static String sSignInOpenId;
    private static Result sPending;

    private String mOpenId;
    private String mAccessToken;
    private long mExpiresAt;

    /** A null response is a cancelled sign-in. */
    private static class Result {
        JSONObject response;
    }

    /**
     * The account that the next logins sign in; null makes them cancel.
     */
    public static void signInAs(String openId) {
        sSignInOpenId = openId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Result result = new Result();
        if (sSignInOpenId != null) {
            try {
                result.response = new JSONObject().put("ret", 0).put("openid", sSignInOpenId)
                        .put("access_token", UUID.randomUUID().toString()).put("expires_in", EXPIRES_IN);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        sPending = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sPending == result) {
                    deliver(result, listener);
                }
            }
        });
        return 0;
    }

    /**
     * Hands the pending login result to the listener; false when no login is pending.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // requestCode, resultCode and data are ignored, so any call takes the pending result,
        // whereas the QQ SDK answers only for its own request codes and reads the result from
        // data.
        Result result = sPending;
        if (result == null) {
            return false;
        }
        deliver(result, listener);
        return true;
    }

    private static void deliver(Result result, IUiListener listener) {
        sPending = null;
        if (result.response != null) {
            listener.onComplete(result.response);
        } else {
            listener.onCancel();
        }
    }

    /**
     * expiresIn is in seconds from now.
     */
    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(mOpenId, mAccessToken);
    }
}
