package com.lz.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.download.DownLoadService;
import com.evdelix.stub.server.StubServers;
import com.evdelix.union.dl_common.common.SwitchDomainManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against the servers' stand-in: starts the stand-in, points
 * the app's domain setting at it, binds the download service, and lets the main looper and the
 * app's worker threads run until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected StubServers servers;
    protected File appPackages;
    protected File pluginPackages;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        appPackages = folder.newFolder("app");
        pluginPackages = folder.newFolder("plugin");
        servers = new StubServers(appPackages, pluginPackages);
        servers.start();
        // the setting's preferences kept by an earlier test belong to that test's application
        ReflectionHelpers.setField(SwitchDomainManager.getInstance(), "mPreferences", null);
        SwitchDomainManager.getInstance().setBase(app, servers.baseUrl());
        UnionSdkInner.reset();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class),
                Robolectric.buildService(DownLoadService.class).create().get().onBind(null));
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Runs the main looper (advancing its clock) and waits for worker threads until done holds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Answers the activity's last permission request as the system would. */
    protected static void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // as the system does: through the activity's result dispatch, which also ends its pending request
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }
}
