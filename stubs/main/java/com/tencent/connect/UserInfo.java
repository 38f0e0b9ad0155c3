// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (the profile query of the signed-in
// QQ account), written from its callers in this app. The stand-in account's nickname is its openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Answers {"ret":0,"nickname":…} for a session with an openid and a token, else onError.
     */
    public void getUserInfo(IUiListener listener) {
        if (mToken.getOpenId() == null || mToken.getAccessToken() == null) {
            listener.onError(new UiError(-1, "not signed in", null));
            return;
        }
        try {
            // Answers at once on the caller's thread, whereas the QQ SDK fetches the profile over
            // the network and answers later.
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", mToken.getOpenId()));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
