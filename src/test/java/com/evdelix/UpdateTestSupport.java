/*
 * Shared setup for the update tests: each test starts from a reset process state, puts a seeded
 * random package on offer at a chosen level, and starts the activity. Old package files are placed
 * in both download folders beforehand, so awaitCheck can tell a finished check with no dialog
 * (folders emptied) from a shown UpdateDialog. Helpers read views by resource name, wait on label
 * text and report the Range header of the last package request.
 */
package com.evdelix;

import android.app.Dialog;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.download.DownLoadService;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.stub.server.StubServers;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.view.UpdateDialog;
import com.lz.MainActivity;
import com.lz.testing.AppTestSupport;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/** Runs the app's update check against an app package offered by the servers' stand-in. */
public abstract class UpdateTestSupport extends AppTestSupport {
    /** update_level as the server sends it. */
    protected static final int OFF = 0, NEW_VERSION = 1, FOCUS = 2;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected byte[] apk;
    protected String md5;

    @Before
    public void freshProcess() {
        // the update api, the download manager and the file provider's folders are static: a new
        // process gets new ones
        ReflectionHelpers.setStaticField(ChannelInterface.class, "updateApi", new UpdateApi2());
        // Cleared so that the next service creates a new manager instead of reusing the previous
        // test's.
        ReflectionHelpers.setStaticField(DownLoadService.class, "downLoadManager", null);
        // Drops cached provider paths so they are built again for this test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        EgretNativeAndroid.sentToGame.clear();
        UnionSdkInner.signInAs("alice");
    }

    /** Places a 300 KB app package with version_code 2 in the stand-in, offered at this level. */
    protected File offer(int level) throws Exception {
        apk = new byte[300 * 1024];
        // Seeding with the level gives the same 307200 bytes for a level on every run.
        new Random(level).nextBytes(apk);
        // MD5 as 32 lowercase hex digits, with leading zeros kept by %032x.
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        servers.setUpdateLevel(level);
        return Files.write(new File(appPackages, "2_1.1.apk").toPath(), apk).toFile();
    }

    /** Starts the app and SDK init, answering the storage request (null: granted before); see awaitCheck. */
    protected UpdateDialog start(Boolean storage) throws Exception {
        // Done before launch so the check has old files to remove and awaitCheck has something to
        // wait on.
        placeOldPackages();
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (storage != null) {
            // Two answers are given: the first always grants, the second grants storage as asked.
            answerPermission(activity, true);
            answerPermission(activity, storage);
        }
        return awaitCheck();
    }

    protected void placeOldPackages() throws Exception {
        for (String dir : new String[]{FileHelper.getFileDefaultPath(), FileHelper.getTempDirPath()}) {
            new File(dir).mkdirs();
            // createNewFile leaves an existing file as it is, so calling this repeatedly is
            // harmless.
            new File(dir, "(0)1_1.0.apk").createNewFile();
        }
    }

    /** Waits for the check's outcome: the update dialog once shown, or null once the old packages are gone. */
    protected UpdateDialog awaitCheck() throws Exception {
        // Remembered so a dialog shown before this call is never taken for the new one.
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return newUpdateDialog(before) != null
                        || new File(FileHelper.getFileDefaultPath()).list().length + new File(FileHelper.getTempDirPath()).list().length == 0;
            }
        });
        return newUpdateDialog(before);
    }

    private static UpdateDialog newUpdateDialog(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Compared by identity, so only a dialog newer than the remembered one counts.
        return latest != before && latest instanceof UpdateDialog ? (UpdateDialog) latest : null;
    }

    /** The Range header of the last package download that the stand-in received. */
    protected String lastRange() {
        String range = null;
        for (StubServers.Record record : servers.requests()) {
            // Later matches overwrite earlier ones, so the last package request wins; null when
            // none was made.
            if (record.path.equals("/files/app/2_1.1.apk")) range = record.range;
        }
        return range;
    }

    @SuppressWarnings("unchecked")
    protected <T> T view(Dialog dialog, String id) {
        // The id is looked up by name at run time; a view of another type fails with
        // ClassCastException where the caller assigns it.
        return (T) dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void waitForText(final TextView view, final String regex) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // matches needs the whole label to fit the pattern, not just a part of it.
                return view.getText().toString().matches(regex);
            }
        });
    }
}
