/*
 * Exercises the Umeng analytics proxy under Robolectric. Umeng starts only once an app key is in
 * the package's metadata, and the proxy's session, page, resume, pause and event calls must reach
 * MobclickAgent without failing. A second test captures the error report the proxy builds from
 * service, device and game info by reading it back from the log. It then checks each JSON section
 * of that report.
 */
package com.evdelix.plugin_core.common.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.lz.testing.AppTestSupport;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class UmengProxyImplTest extends AppTestSupport {

    @Test
    public void umengStartsOnlyWithAnAppKeyAndTheProxyCallsReachMobclickAgent() throws Exception {
        // Umeng keeps its start for the rest of the JVM, so the case without a key comes first:
        // the Application's create ran with no UMENG_APPKEY
        assertFalse(UMConfigure.getInitStatus());

        // keep the served Umeng off the network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The key goes into the live package info, so the application event sent next reads it as
        // if the manifest had declared it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_APPKEY", "5f00000000000000000000a1");
        // Event 2 replays the application start through the channel interface, this time with a
        // key present, so Umeng initialises with the expected channel and AUTO page mode.
        ChannelInterface.onApplicationEvent(2, app);
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("5f00000000000000000000a1", AnalyticsConfig.getAppkey(app));
        assertEquals("evdelix_1.0", AnalyticsConfig.getChannel(app));
        assertEquals(MobclickAgent.PageMode.AUTO, AnalyticsConfig.AUTO_ACTIVITY_PAGE_COLLECTION);

        UmengProxyImpl umeng = UmengProxyImpl.newInstance();
        AnalyticsConfig.kContinueSessionMillis = 1;
        umeng.setSessionContinueMillis(5);
        // The field is first set to 1 so the change is visible. Passing 5 leaves 30000, so a value
        // that small is not applied as given.
        assertEquals(30000, AnalyticsConfig.kContinueSessionMillis);
        // Umeng's view-page tracker (pro.r in 8.0.0) keeps each ended page in its static list c
        umeng.onPageStart("sdk_menu");
        umeng.onPageEnd("sdk_menu");
        JSONArray pages = ReflectionHelpers.getStaticField(Class.forName("com.umeng.analytics.pro.r"), "c");
        assertTrue(pages.toString(), pages.toString().contains("\"page_name\":\"sdk_menu\""));
        // in AUTO page mode Umeng itself ignores onResume/onPause: they only must not fail
        umeng.onResume(app);
        umeng.onPause(app);
        umeng.onEvent(app, "view_sdk_menu", null);
    }

    @Test
    public void failureReportIsBuiltFromServiceInfo() throws Exception {
        ShadowLog.clear();
        UmengProxyImpl.newInstance().reportFailureError("http://host/path", 404, "not found");
        // the proxy logs the very string it hands to MobclickAgent.reportError
        String prefix = "youmeng proxy reportError: errorData=";
        JSONObject report = null;
        // Every log line is scanned and the last line with the prefix wins. If the proxy logged
        // nothing, report stays null and assertNotNull fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(prefix)) {
                report = new JSONObject(item.msg.substring(prefix.length()));
            }
        }
        assertNotNull(report);
        JSONObject platform = report.getJSONObject("channel_platform");
        assertEquals("android", platform.getString("platform"));
        assertEquals("com.lz", platform.getString("package_name"));
        assertEquals("2001", platform.getString("app_id"));
        assertEquals(EvdelixSdkApi.oaid, report.getJSONObject("other").getString("oaid"));
        assertTrue(report.getJSONObject("other").getLong("time") > 0);
        assertEquals(Build.MODEL, report.getJSONObject("device").getString("model"));
        JSONObject game = report.getJSONObject("game");
        assertEquals("101", game.getString("game_id"));
        assertEquals("1.0", game.getString("game_version"));
        assertEquals("1.0", game.getString("sdk_version"));
        // The error text joins url, message and code with CRLF in that order. Only its start is
        // checked, so anything appended after the code is allowed.
        assertTrue(report.getString("error"), report.getString("error").startsWith(
                "url:http://host/path\r\nerror_msg:not found\r\nerror_code:404\r\n"));
    }
}
