/*
 * Drives the plugin host through repeated SDK starts and checks how it copies, validates, updates,
 * recalls and loads the plugin APK kept under the app's files folder. Loads are observed through
 * UnionSdkInner's recorded calls and downloads through the servers' request log. File contents are
 * compared by md5 against the bundled APK or an offered update. offerPlugin places a new version
 * among the served packages, and launch runs one init and blocks until a further load is recorded.
 */
package com.evdelix.plugin_core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.callback.PluginInitCallback;
import com.evdelix.plugin_core.utils.ApkUtils;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.stub.server.StubServers;
import com.lz.MainActivity;
import com.lz.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class PluginManagerTest extends AppTestSupport {
    /**
     * These are the plugin the host loads, the update it downloads, and a copy of the bundled
     * asset used as the md5 reference.
     */
    private File plugin;
    private File update;
    private File bundled;

    @Before
    public void resetPluginHost() throws Exception {
        // the host's plugin state is static and outlives the previous test's app
        EvdelixSdkApi.pluginInitCallback = new PluginInitCallback();
        EvdelixSdkApi.setDexClassLoader(null);
        plugin = new File(app.getFilesDir(), "evdelix/evdelix_app_plugin.apk");
        update = new File(app.getFilesDir(), "evdelix/evdelix_update_plugin.apk");
        bundled = folder.newFile("bundled.apk");
        FileUtils.copyFile(app.getAssets().open("evdelix_sdk.apk"), bundled.getPath());
    }

    private int loads() {
        int loads = 0;
        for (String call : UnionSdkInner.calls()) {
            // Each load records this call once, so the count is the number of loads so far.
            if (call.equals("setPackageName com.evdelix.sdk.plugin")) {
                loads++;
            }
        }
        return loads;
    }

    /** One start of the SDK: EvdelixSdkApi.init, waiting until the plugin was loaded. */
    private void launch() throws Exception {
        // The count is taken before init, so a load from an earlier launch in the same test cannot
        // end the wait.
        final int before = loads();
        EvdelixSdkApi.init(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loads() > before;
            }
        });
    }

    /** Offers a newer plugin: the bundled APK's manifest in a new zip (so its md5 differs). */
    private File offerPlugin(String version) throws Exception {
        File offered = new File(pluginPackages, version + ".apk");
        ZipInputStream in = new ZipInputStream(app.getAssets().open("evdelix_sdk.apk"));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(offered));
        // Only the first entry of the bundled APK is copied. The zip comment set below makes the
        // bytes, and so the md5, differ for each version.
        out.putNextEntry(new ZipEntry(in.getNextEntry().getName()));
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        out.setComment(version);
        out.close();
        in.close();
        return offered;
    }

    private static String md5(File file) {
        return FileUtils.getMd5ByFile(file);
    }

    private int downloads() {
        int downloads = 0;
        for (StubServers.Record record : servers.requests()) {
            if (record.path.startsWith("/files/plugin/")) {
                downloads++;
            }
        }
        return downloads;
    }

    private static void damage(File file) throws Exception {
        FileUtils.copyFile(new ByteArrayInputStream("damaged".getBytes()), file.getPath());
    }

    private static boolean useNew(String now, String cached) {
        // This calls the private static version comparison directly; isUseNewPluginVersionRules
        // lists which pairs it treats as newer.
        return ReflectionHelpers.callStaticMethod(PluginManager.class, "isUseNewPlugin",
                ClassParameter.from(String.class, now), ClassParameter.from(String.class, cached));
    }

    @Test
    public void sdkInitLoadsTheBundledPluginAndRunsTheQueuedCalls() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermission(activity, true);
        answerPermission(activity, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UnionSdkInner.calls().toString().contains("init ");
            }
        });
        assertEquals(md5(bundled), md5(plugin));
        assertEquals("[setPackageName com.evdelix.sdk.plugin, setLogoutCallBack, registerSdkProtocol, "
                + "setSdkConfig {\"SDK_VERSION\":\"1.0\",\"SDK_SWITCH\":\"evdelix\"}, init evdelix_default]",
                UnionSdkInner.calls().toString());
        assertTrue(servers.reports().toString(), servers.reports().toString().matches(
                ".*/v2/appDevice/getClickData \\{\"click\":\\[\\{\"create_time\":\\d+,\"event\":\"dl_sdk_start_load_plugin\"}]}.*"));
    }

    @Test
    public void invalidPluginIsClearedAndRetriedOnceThenFails() throws Exception {
        // as an earlier start left it (versions stored), but with a damaged plugin in the cache; not
        // by an earlier launch: Robolectric then fails to parse any later APK at the same path
        PreferenceUtil.putInt(app, "evdelix_app_cache_version_code", ApkUtils.getVersionCode(app));
        PreferenceUtil.putString(app, "evdelix_sdk_cache_version_code", "1.0");
        plugin.getParentFile().mkdirs();
        damage(plugin);
        launch();
        // The damaged plugin failed validation and was cleared, then replaced by a fresh copy of
        // the bundled APK on the single retry.
        assertEquals(md5(bundled), md5(plugin));
        // a plugin that clearing cannot remove (a folder with content) fails again on the retry
        plugin.delete();
        new File(plugin, "content").mkdirs();
        // Clearing cannot remove a folder with content, so the retry fails as well and init throws
        // instead of trying again.
        try {
            launch();
            fail();
        } catch (RuntimeException e) {
            assertEquals("sdk plugin not legal", e.getMessage());
        }
    }

    @Test
    public void pluginCallsThatCannotRunReportTheirFailure() throws Exception {
        final List<String> failures = new ArrayList<>();
        UnionCallBack callBack = new UnionCallBack() {
            public void onSuccess(Object data) {
            }

            public void onFailure(String error) {
                failures.add(error);
            }
        };
        // init waits for the plugin, which cannot be copied: a file stands where its folder goes
        EvdelixSdkApi.initSdk(app, callBack);
        // A file at the evdelix folder's path stops the plugin folder from being created. The copy
        // fails, and the waiting initSdk call reports one failure.
        plugin.getParentFile().createNewFile();
        EvdelixSdkApi.init(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failures.size() == 1;
            }
        });
        // with no plugin loaded, these fail at once
        EvdelixSdkApi.login(app, callBack);
        EvdelixSdkApi.logout(app, callBack);
        EvdelixSdkApi.pay(app, new PayInfo(), callBack);
        // The four failures are the initSdk one plus one each for login, logout and pay. Checking
        // right away relies on those three reporting before they return.
        assertEquals(4, failures.size());
    }

    @Test
    public void newerPluginIsDownloadedCheckedStoredAndSyncedIn() throws Exception {
        File offered = offerPlugin("1.1");
        launch();
        assertEquals(md5(offered), md5(update));
        assertEquals(md5(offered), md5(plugin));
        // The stored pair holds the old version, an ampersand, then the new one: here the bundled
        // 1.0 and the offered 1.1.
        assertEquals("1.0&1.1", PreferenceUtil.getString(app, PluginManager.EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW));
    }

    @Test
    public void md5ChecksKeepAGoodUpdateAndDeleteADamagedOne() throws Exception {
        File offered = offerPlugin("1.1");
        String offeredMd5 = md5(offered);
        launch();
        launch();
        // The second launch found the stored update's md5 still matching the plan and did not
        // fetch it again.
        assertEquals(1, downloads());
        // damaged while the plan still offers it: deleted and downloaded again
        damage(update);
        launch();
        assertEquals(2, downloads());
        assertEquals(offeredMd5, md5(update));
        // damaged with no plan offered: deleted at sync, the synced plugin stays
        offered.delete();
        damage(update);
        launch();
        // With no plan offering it, a damaged update is deleted rather than fetched again, and the
        // plugin synced earlier from the good copy stays.
        assertFalse(update.exists());
        assertEquals(offeredMd5, md5(plugin));
    }

    @Test
    public void recallClearsTheCacheAndLoadsTheBundledPluginAgain() throws Exception {
        offerPlugin("1.1");
        launch();
        // Once the server marks 1.0 recalled, the next start drops the update, the version pair
        // and the update config, and loads the bundled plugin.
        servers.markRecalled("1.0");
        launch();
        assertFalse(update.exists());
        assertEquals(md5(bundled), md5(plugin));
        assertEquals("", PreferenceUtil.getString(app, PluginManager.EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW));
        assertEquals("", PreferenceUtil.getString(app, PluginUpdateManager.EVDELIX_SDK_PLUGIN_UPDATE_CONFIG));
    }

    @Test
    public void newerAppOrPluginSdkVersionClearsTheCache() throws Exception {
        File offered = offerPlugin("1.1");
        launch();
        offered.delete();   // from here a cleared cache falls back to the bundled plugin
        launch();
        assertEquals(md5(update), md5(plugin));
        // Raising the app's version code makes the stored one stale, which clears the cached
        // update and plugin on the next start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        launch();
        assertFalse(update.exists());
        assertEquals(md5(bundled), md5(plugin));

        offerPlugin("1.1");
        launch();
        new File(pluginPackages, "1.1.apk").delete();
        PreferenceUtil.putString(app, "evdelix_sdk_cache_version_code", "0.9");   // cached under plugin SDK 0.9
        launch();
        assertFalse(update.exists());
        assertEquals(md5(bundled), md5(plugin));
    }

    @Test
    public void isUseNewPluginVersionRules() {
        // For useNew(now, cached), parts compare as numbers, so 1.10 beats 1.9. The pairs 1.0
        // against 1.0 and 1.0 against 1.1 give false. A cached 2.0 against 1.0, or an empty cached
        // value, still gives true.
        assertTrue(useNew("1.1", "1.0"));
        assertFalse(useNew("1.0", "1.0"));
        assertFalse(useNew("1.0", "1.1"));
        assertTrue(useNew("1.10", "1.9"));
        assertTrue(useNew("2.0", "1.9"));
        assertTrue(useNew("1.0", "2.0"));
        assertTrue(useNew("1.0", ""));
    }
}
