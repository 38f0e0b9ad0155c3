/*
 * Receives callbacks from the WeChat open SDK. On create it reads an app id from the XML config
 * under "wx_appid", builds and registers an IWXAPI, and passes the launching intent to it with
 * this activity as the event handler. New intents and activity results go through the same api.
 * onResp turns the response into JSON and stores its "code" field under "wx_user" in preferences
 * before closing.
 */
package com.evdelix.plugin_core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdelixWxEntryActivity extends Activity implements IWXAPIEventHandler {

    private String appId = "";
    private String secret = "";
    private IWXAPI api;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = XmlUtils.getXmlTagWithKey(this, "wx_appid");
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);

        try {
            // When handleIntent returns false, the activity finishes at once. An exception here is
            // only printed, and the activity stays open.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means a later getIntent() returns this new intent, not the
        // one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.d("baseReq:" + new Gson().toJson(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        try {
            // 授权码属于敏感信息，只记录是否拿到
            LogUtil.d("微信登录：code received = " + (new JSONObject(new Gson().toJson(baseResp)).opt("code") != null));
            // The response is serialized with Gson and read back as a JSONObject. opt returns null
            // when there is no "code" field, so null is what gets stored under "wx_user".
            PreferenceUtil.putString(this, "wx_user", (String) new JSONObject(new Gson().toJson(baseResp)).opt("code"));
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
