/*
 * Tests WXLoginUtil with and without WeChat on Robolectric's package manager. Without it, call
 * shows a toast, starts no activity and reports an event to the servers. With a package named
 * com.tencent.mm signed by WECHAT_CERTIFICATE, call starts WeChat's auth request. answer() then
 * plays WeChat's reply through the SDK's message channel into EvdelixWxEntryActivity, and the code
 * reaches the callback when the calling activity resumes. The codes list keeps every callback in
 * order, so its contents show how many deliveries happened.
 */
package com.evdelix.plugin_core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.activity.EvdelixWxEntryActivity;
import com.lz.testing.UnionTestSupport;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class WXLoginUtilTest extends UnionTestSupport {
    /** WeChat's signing certificate, which the served WeChat SDK checks before it talks to WeChat. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302" +
            "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355" +
            "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564" +
            "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f" +
            "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17" +
            "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f" +
            "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f" +
            "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047" +
            "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504" +
            "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13" +
            "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859" +
            "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355" +
            "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c" +
            "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad" +
            "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e" +
            "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * A success adds the bare code and a failure adds a prefixed message; the assertions compare
     * the whole list.
     */
    private final List<String> codes = new ArrayList<>();
    private final UnionCallBack<String> callback = new UnionCallBack<String>() {
        public void onSuccess(String code) {
            codes.add(code);
        }

        public void onFailure(String error) {
            codes.add("failure " + error);
        }
    };

    @Test
    public void withoutWeChatCallShowsTheToastAndPostsNotInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No WeChat package is installed in this test, so call takes the not-installed path.
        WXLoginUtil.getInstance().call(activity, callback);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The report reaches the servers asynchronously, so the test polls their report log for
        // the event name instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return servers.reports().toString().contains("dl_sdk_wechat_not_install");
            }
        });
    }

    @Test
    public void withWeChatTheCodeReachesTheCallbackOnceOnTheNextResume() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package name together with this signature is what lets the served SDK recognise the
        // package as WeChat.
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // WeChat is installed before start(true), so the package is already present when the app
        // comes up.
        start(true);

        // The component at the app's package plus .wxapi.WXEntryActivity must be an alias whose
        // target is EvdelixWxEntryActivity; answer() sends to this same component name.
        ComponentName entry = new ComponentName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
        assertEquals(EvdelixWxEntryActivity.class.getName(), app.getPackageManager().getActivityInfo(entry, 0).targetActivity);
        WXLoginUtil.getInstance().call(activity, callback);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request is addressed to WeChat's package and asks for the snsapi_userinfo scope,
        // which is read back from the SDK's extra key.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        answer("code-1", BaseResp.ErrCode.ERR_OK);
        // The code is stored under wx_user as soon as the entry activity handles the answer,
        // before any callback fires.
        assertEquals("code-1", PreferenceUtil.getString(app, "wx_user"));
        // Two pause/resume cycles but only one code in the list: the code goes out on the first
        // resume and is not delivered again.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(Arrays.asList("code-1"), codes);

        // WeChat answers a cancelled authorisation without a code
        WXLoginUtil.getInstance().call(activity, callback);
        // With ERR_USER_CANCEL and a null code, the resume brings only the toast and codes keeps
        // its single entry, so a cancel produces no failure callback.
        answer(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        controller.pause().resume();
        assertEquals("取消微信授权登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("code-1"), codes);
    }

    /** WeChat's answer, sent the way WeChat sends it: through the SDK's message channel to the entry activity. */
    private void answer(String code, int errCode) {
        // The response is written into a bundle the way the SDK does it. MMessageActV2.send then
        // starts an activity on the application, aimed at the app's WXEntryActivity component.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The started intent is taken from the application's shadow and given the token extra that
        // the SDK checks. It is then used to build the entry activity, which must finish itself
        // once it has handled the answer.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(Robolectric.buildActivity(EvdelixWxEntryActivity.class, intent).setup().get().isFinishing());
    }
}
