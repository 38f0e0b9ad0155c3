/*
 * Starts a fresh MainActivity before every test and talks to it the way the game would, by calling
 * the callbacks registered on Global.nativeAndroid under message names. Global.rootLayout having
 * children means loading is shown. EgretNativeAndroid.sentToGame is static and collects what is
 * sent to the game, so it is cleared first. The tests cover the versioned URL, hiding loading,
 * restarting after an error, reload, and which activity the progress dialog uses.
 */
package com.lz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;

import com.lz.testing.AppTestSupport;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AppTestSupport {
    private MainActivity activity;

    @Before
    public void start() {
        EgretNativeAndroid.sentToGame.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The callback registered under the name is looked up and invoked directly; an unregistered
     * name fails here.
     */
    private void deliver(String name, String message) {
        Global.nativeAndroid.getExternalInterface(name).callback(message);
    }

    private boolean loadingShown() {
        return Global.rootLayout.getChildCount() > 0;
    }

    @Test
    public void startShowsTheGameAndLoadingUntilTheGameHidesIt() {
        // The game URL must be the app_url string resource, found by name, followed by a ?v=
        // query.
        assertTrue(Global.nativeAndroid.getUrl().startsWith(activity.getString(
                activity.getResources().getIdentifier("app_url", "string", activity.getPackageName())) + "?v="));
        assertTrue(loadingShown());
        deliver("hideLoading", null);
        // The hide is posted to the main looper, so loading only disappears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!loadingShown());
    }

    @Test
    public void gameErrorRestartsTheGameAfterOneSecond() {
        EgretNativeAndroid first = Global.nativeAndroid;
        deliver("@onError", "{\"error\":\"boom\"}");
        // At 900 ms the same instance is still in place, and by 1100 ms a new one is running and
        // the old one has stopped, so the restart delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertSame(first, Global.nativeAndroid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotSame(first, Global.nativeAndroid);
        assertTrue(!first.isRunning() && Global.nativeAndroid.isRunning());
    }

    @Test
    public void reloadTellsTheGameAndShowsLoading() {
        deliver("hideLoading", null);
        shadowOf(Looper.getMainLooper()).idle();
        deliver("reload", null);
        // reload sends "reload:null" to the game and shows loading again without any idling.
        assertEquals("reload:null", EgretNativeAndroid.sentToGame.get(0));
        assertTrue(loadingShown());
    }

    @Test
    public void progressLoadingShowsOnTheActivityItIsGiven() {
        // Showing first on one activity and then on a recreated one leaves the latest dialog
        // showing with the recreated activity as its base context.
        Loading.showProgressLoading(activity);
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loading.showProgressLoading(recreated);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertSame(recreated, ((ContextWrapper) shown.getContext()).getBaseContext());
    }
}
