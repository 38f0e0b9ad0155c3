/*
 * Builds on the server setup to run the union SDK flow through MainActivity, playing the game's
 * side by hand. Before each test, freshUnion empties the messages recorded as sent to the game and
 * resets ChannelInterface's static flags and update API; JUnit runs the base class's @Before
 * first. A test launches the activity, answers its permission requests and waits for the adapter's
 * hasInit. It then calls the app's registered game interfaces with deliver and reads replies with
 * sent. Server traffic is checked by path with bodies and awaitRequests, and plugin calls by
 * prefix with count.
 */
package com.lz.testing;

import com.evdelix.UpdateApi2;
import com.evdelix.core.UnionSdkInner;
import com.evdelix.stub.server.StubServers;
import com.evdelix.union.dl_base.channelapi.CacheManager;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.lz.Global;
import com.lz.MainActivity;
import com.lz.SDK;
import com.lz.sdk.EvdelixSDKAdapter1;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Union SDK tests: ChannelInterface as at a fresh start; the game's part played through MainActivity. */
public abstract class UnionTestSupport extends AppTestSupport {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshUnion() {
        // sentToGame is static and shared by all players, so without clearing it a message from a
        // previous test would satisfy sent and awaitSent.
        EgretNativeAndroid.sentToGame.clear();
        ChannelInterface.isRequestPermission = false;
        // ChannelInterface keeps these in static fields, which outlive a single test, so each test
        // starts as at a fresh process.
        ReflectionHelpers.setStaticField(ChannelInterface.class, "isInit", false);
        ReflectionHelpers.setStaticField(ChannelInterface.class, "updateApi", new UpdateApi2());
    }

    protected void launch() {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the app's startup code, including its permission requests, has run on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected static EvdelixSDKAdapter1 adapter() {
        // Assumes the app's adapter is an EvdelixSDKAdapter1; any other type throws
        // ClassCastException.
        return (EvdelixSDKAdapter1) SDK.adapter;
    }

    protected static void awaitInit() throws Exception {
        waitFor(new Callable<Boolean>() { public Boolean call() { return adapter().hasInit; } });
    }

    /** Starts the app, answers both permission requests and waits for the game's init 0. */
    protected void start(boolean grant) throws Exception {
        launch();
        answerPermission(activity, grant);
        // Each call answers the most recent request, so this answers the request the activity made
        // after the first answer; if it made none, the first request is answered a second time.
        answerPermission(activity, grant);
        awaitInit();
    }

    protected static void deliver(String name, String message) {
        // The app must have registered name: an unknown name gives null here and the call throws.
        Global.nativeAndroid.getExternalInterface(name).callback(message);
    }

    /** The last message sent to the game under name, without "name:"; null when none. */
    protected static String sent(String name) {
        String found = null;
        for (String sent : EgretNativeAndroid.sentToGame) {
            // The prefix includes the colon, so name "login" skips "loginSuccess:…"; later matches
            // overwrite earlier ones, so ["login:a","login:b"] gives "b", and a value sent as null
            // was recorded as "name:null" and comes back as the string "null".
            found = sent.startsWith(name + ":") ? sent.substring(name.length() + 1) : found;
        }
        return found;
    }

    protected static void awaitSent(final String name) throws Exception {
        // Any message under name counts, including one sent earlier in the same test.
        waitFor(new Callable<Boolean>() { public Boolean call() { return sent(name) != null; } });
    }

    protected void signIn(String account) throws Exception {
        // Grants both permissions, then waits for the adapter's init.
        start(true);
        login(account);
    }

    /** Signs account in through the game's login, then sends the game's login response. */
    protected void login(final String account) throws Exception {
        // The plugin's next login signs in this account; with null it would fail.
        UnionSdkInner.signInAs(account);
        // Calls the app's "login" interface as the game would, with no payload.
        deliver("login", null);
        awaitSent("loginSuccess");
        // For account "a1" this sends {"loginInfo":{"token":"tok_a1","uid":"a1"}}.
        deliver("onLoginRsp", "{\"loginInfo\":{\"token\":\"tok_" + account + "\",\"uid\":\"" + account + "\"}}");
        // Login handling is taken as done once the cache holds a Zeus user id for this account.
        waitFor(new Callable<Boolean>() { public Boolean call() { return CacheManager.getCacheZeusUserId(account) != null; } });
    }

    protected List<String> bodies(String path) {
        List<String> found = new ArrayList<>();
        for (StubServers.Record record : servers.requests()) {
            if (record.path.equals(path)) {
                // Bodies come in the order StubServers recorded the requests.
                found.add(record.body);
            }
        }
        return found;
    }

    protected void awaitRequests(final String path, final int count) throws Exception {
        // Waits for exactly count requests: if more arrive before a check sees the exact number,
        // the wait times out.
        waitFor(new Callable<Boolean>() { public Boolean call() { return bodies(path).size() == count; } });
    }

    /** The number of plugin calls starting with call. */
    protected static int count(String call) {
        int count = 0;
        for (String recorded : UnionSdkInner.calls()) {
            // Matching is by prefix, so count("on") counts onResume, onPause, onLoginRsp and every
            // other call starting with "on".
            count += recorded.startsWith(call) ? 1 : 0;
        }
        return count;
    }
}
