/*
 * Tests the adapter between the game in MainActivity and the union SDK, using UnionTestSupport's
 * launch, permission, server and delivery helpers together with the calls that UnionSdkInner
 * records. Init asks for the phone permission and then the storage permission, and goes on even
 * when both are denied. Lifecycle events reach the plugin only after init ends. Game messages are
 * delivered by name, and the assertions read the request bodies the servers received and the
 * messages sent back to the game.
 */
package com.lz.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.union.dl_base.channelapi.CacheManager;
import com.evdelix.union.dl_base.channelapi.ChannelAPI;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.channelapi.DataReportManager;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.lz.Global;
import com.lz.testing.UnionTestSupport;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class EvdelixSDKAdapter1Test extends UnionTestSupport {

    /**
     * Advances the main looper's clock by the given time, running every task that falls due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The first permission in the activity's most recent request.
     */
    private String lastPermission() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void initGoesOnPastDenialsAndDropsLifecycleUntilTheChainEnds() throws Exception {
        launch();
        assertEquals(Manifest.permission.READ_PHONE_STATE, lastPermission());
        answerPermission(activity, false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastPermission());
        answerPermission(activity, false);
        awaitInit();
        // Each startup path reaches the server exactly once, and the plugin records init once.
        awaitRequests("/v1/device/info", 1);
        awaitRequests("/v1/zgx/sdkVersionUpdateInfo", 1);
        assertEquals(1, count("init "));

        // started again, the plugin now loaded: pause and resume before the chain ends reach nobody
        ChannelInterface.isRequestPermission = false;
        UnionSdkInner.calls().clear();
        launch();
        answerPermission(activity, false);
        // The zero count is taken while one permission answer is still outstanding. After the
        // second answer and init, a single pause/resume is counted exactly once each.
        controller.pause().resume();
        assertEquals(0, count("onPause") + count("onResume"));
        answerPermission(activity, false);
        awaitInit();
        controller.pause().resume();
        assertEquals(Arrays.asList(1, 1), Arrays.asList(count("onPause"), count("onResume")));
    }

    @Test
    public void loginBeforeInitIsReplayedAndGivesTheGameItsFields() throws Exception {
        UnionSdkInner.signInAs("alice");
        launch();
        // A login delivered before the permissions are answered sets waitForLogin, and it runs
        // once init completes, with no second delivery. loginSuccess then carries the game fields,
        // the access token as session_id, and the uid.
        deliver("login", null);
        assertTrue(adapter().waitForLogin);
        answerPermission(activity, true);
        answerPermission(activity, true);
        awaitSent("loginSuccess");
        assertEquals("{\"game_id\":\"101\",\"channel_id\":\"1\",\"game_name\":\"Egret Game\",\"game_ver\":\"1.0\","
                + "\"game_channel_id\":\"1001\",\"session_id\":\"" + UnionSdkInner.getAccessToken() + "\",\"uid\":\"alice\"}", sent("loginSuccess"));
        assertTrue(bodies("/v1/data/getClickData").get(0).contains("\"event_tag\":\"2\""));
    }

    @Test
    public void loginResponseTellsThePluginAndKeepsTheZeusIdAfterARetry() throws Exception {
        UnionSdkInner.signInAs("alice");
        start(true);
        deliver("login", null);
        awaitSent("loginSuccess");
        // The statistic report that onLoginRsp triggers gets a failure code. That failure leaves a
        // retry message with what 0 on DataReportManager's handler, which the test waits for.
        servers.setNextStatisticCode(-100);
        deliver("onLoginRsp", "{\"loginInfo\":{\"token\":\"tok\",\"uid\":\"alice\"}}");
        assertEquals(1, count("onLoginRsp"));
        assertEquals("tok", UnionSdkInner.getAccessToken());
        final Handler retry = ReflectionHelpers.getStaticField(DataReportManager.class, "mHandler");
        waitFor(new Callable<Boolean>() { public Boolean call() { return retry.hasMessages(0); } });
        // After 4900 ms there is still only one statistic body, so the retry is not yet due. The
        // cached zeus id and the one the channel's user API holds are both zeus_1.
        idleFor(4900);
        assertEquals(1, bodies("/v1/data/statistic").size());
        waitFor(new Callable<Boolean>() { public Boolean call() { return CacheManager.getCacheZeusUserId("alice") != null; } });
        ChannelAPI channel = ReflectionHelpers.getStaticField(ChannelInterface.class, "_channelAPI");
        assertEquals(Arrays.asList("zeus_1", "zeus_1"), Arrays.asList(CacheManager.getCacheZeusUserId("alice"),
                channel.getUserAPI().getZeusUserId()));
    }

    @Test
    public void logoutClearsTheFlagAndReloadsTheGame() throws Exception {
        signIn("alice");
        assertTrue(ChannelInterface.isLogined());
        // Logout clears the account and the login flag, and the game receives reload with the text
        // null.
        deliver("logout", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UnionSdkInner.getUserAccount());
        assertFalse(ChannelInterface.isLogined());
        assertEquals("null", sent("reload"));
    }

    @Test
    public void exitGoesOnWhenThePlayerContinuesAndEndsTheGameWhenThePlayerQuits() throws Exception {
        start(true);
        // stops the test where the app would end the process
        Global.nativeAndroid = new EgretNativeAndroid(activity) {
            @Override
            public void exitGame() {
                throw new IllegalStateException("exitGame");
            }
        };
        adapter().exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(1000);
        assertFalse(activity.isFinishing());

        adapter().exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing ends within 250 ms of the positive click. Within the next 100 ms exitGame runs
        // and its exception propagates out of idleFor, so the end is scheduled between 250 and 350
        // ms after the click.
        idleFor(250);
        try {
            idleFor(100);
            fail("the game was not ended");
        } catch (IllegalStateException e) {
            assertEquals("exitGame", e.getMessage());
        }
    }

    @Test
    public void roleReportsReachTheServerAFailedOneLaterAndOtherActionsAreClicks() throws Exception {
        signIn("alice");
        // Action 2 reaches statisticRoleInfo with role r1, type 2 and the cached zeus user id.
        deliver("reportRole", "{\"action\":2,\"role_id\":\"r1\",\"role_level\":\"7\",\"server_id\":\"s1\"}");
        awaitRequests("/v1/data/statisticRoleInfo", 1);
        String role = bodies("/v1/data/statisticRoleInfo").get(0);
        assertTrue(role, role.contains("\"role_id\":\"r1\"") && role.contains("\"type\":2") && role.contains("\"zeus_user_id\":\"zeus_1\""));

        // the server cannot be reached: the report is sent again later
        SwitchDomainManager.getInstance().setBase(app, servers.baseUrl() + "/down");
        // Action 5 fails while the base points at /down, and is sent again after the base is
        // restored, becoming the second body on the real path with type 5.
        deliver("reportRole", "{\"action\":5,\"role_id\":\"r1\"}");
        awaitRequests("/down/v1/data/statisticRoleInfo", 1);
        SwitchDomainManager.getInstance().setBase(app, servers.baseUrl());
        awaitRequests("/v1/data/statisticRoleInfo", 2);
        assertTrue(bodies("/v1/data/statisticRoleInfo").get(1).contains("\"type\":5"));

        // Action 8 skips statisticRoleInfo and becomes a click on getClickData with user alice and
        // event_tag 1; after the three reports the plugin's uploadUserData count is 2.
        deliver("reportRole", "{\"action\":8}");
        awaitRequests("/v1/data/getClickData", 2);
        String click = bodies("/v1/data/getClickData").get(1);
        assertTrue(click, click.contains("\"user_id\":\"alice\"") && click.contains("\"event_tag\":\"1\""));
        assertEquals(2, count("uploadUserData"));
    }

    @Test
    public void lifecycleResultsAndPermissionAnswersReachThePlugin() throws Exception {
        start(true);
        UnionSdkInner.calls().clear();
        // Each step must leave its own recorded entry, such as "onActivityResult 5 7" and a
        // permission result with grant value 0. Because containsAll is used, order is not checked
        // and extra calls are allowed.
        controller.pause().stop().restart().start().resume();
        activity.startActivityForResult(new Intent("pick"), 5);
        shadowOf(activity).receiveResult(new Intent("pick"), 7, null);
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 9);
        answerPermission(activity, true);
        controller.pause().stop().destroy();
        assertTrue(UnionSdkInner.calls().toString(), UnionSdkInner.calls().containsAll(Arrays.asList("onPause", "onStop",
                "onRestart", "onStart", "onResume", "onActivityResult 5 7",
                "onRequestPermissionsResult 9 [android.permission.CAMERA] [0]", "onDestroy")));
    }
}
