// Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken (the session of a signed-in QQ
// account), written from its callers in this app.
package com.tencent.connect.auth;

public class QQToken {

    private final String mOpenId;
    private final String mAccessToken;

    public QQToken(String openId, String accessToken) {
        mOpenId = openId;
        mAccessToken = accessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
