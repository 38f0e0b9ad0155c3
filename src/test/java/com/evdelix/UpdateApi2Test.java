/*
 * Drives the whole update flow through the real activity: the offer level decides whether a dialog
 * appears and whether it can be dismissed, and login is held while a dismissible offer is shown.
 * Downloads are started, stopped and resumed by clicking the same install button and are checked
 * through its label, the notification, the Range header and the final file. Skipped versions are
 * stored in preferences and honoured after a simulated restart.
 */
package com.evdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;
import com.lz.Global;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class UpdateApi2Test extends UpdateTestSupport {

    private void login() {
        // Calls the login entry as the game's script would, then runs the main-looper work it
        // posted.
        Global.nativeAndroid.getExternalInterface("login").callback(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForLoginSuccess() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the first message sent to the game counts, so any earlier message makes
                // this wait time out.
                return EgretNativeAndroid.sentToGame.size() > 0 && EgretNativeAndroid.sentToGame.get(0).startsWith("loginSuccess:");
            }
        });
    }

    /** The package installer started by the app, or null. */
    private Intent installer() {
        // Each getNextStartedActivity removes the intent it returns, so a second call after a
        // match starts from later intents and returns null when none are left.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if ("application/vnd.android.package-archive".equals(intent.getType())) return intent;
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void focusOfferDownloadsStopsResumesAndInstalls() throws Exception {
        offer(FOCUS);
        // Slows the download so the clicks below land while it is still in progress.
        servers.setDownloadDelay(30);
        UpdateDialog dialog = start(true);
        // A forced offer loads the info page for the game and cannot be cancelled in any way.
        assertTrue(shadowOf((WebView) view(dialog, "page")).getLastLoadedUrl().endsWith("sdkUpdateInfoView?gameId=2001"));
        assertFalse(((TextView) view(dialog, "cancel")).isEnabled());
        assertFalse(shadowOf(dialog).isCancelable());
        TextView install = view(dialog, "install");
        assertEquals("开始下载", install.getText().toString());

        install.performClick();
        // Matches 1% to 99%, so the wait ends only once bytes have arrived and before the download
        // completes.
        waitForText(install, "已下载[1-9]\\d?%");
        assertTrue(notifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        // A second click on the same button stops the download.
        install.performClick();
        waitForText(install, "继续下载");
        // The partial file sits in the temp folder under "(md5)" plus the server's file name.
        long stoppedAt = new File(FileHelper.getTempDirPath(), "(" + md5 + ")2_1.1.apk").length();
        assertTrue(stoppedAt > 0 && stoppedAt < apk.length);

        install.performClick();
        waitForText(install, "开始安装");
        // The resume asks only for the missing tail: stopping at 120000 bytes gives
        // "bytes=120000-".
        assertEquals("bytes=" + stoppedAt + "-", lastRange());
        File installed = new File(FileHelper.getFileDefaultPath(), "(" + md5 + ")2_1.1.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(installed.toPath())));
        Intent installer = installer();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getData().toString().endsWith(installed.getName()));
        assertEquals("下载完成", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // the dialog's binding to the download service ends with the activity
        controller.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void downloadWithWrongMd5IsDeletedWithToast() throws Exception {
        File offered = offer(NEW_VERSION);
        TextView install = view(start(true), "install");
        // The file is changed after md5 was computed, so the downloaded bytes no longer match the
        // digest the offer carries.
        apk[0]++;
        Files.write(offered.toPath(), apk);

        install.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("安装文件不是原文件,已删除");
            }
        });
        assertFalse(new File(FileHelper.getFileDefaultPath(), "(" + md5 + ")2_1.1.apk").exists());
        assertNull(installer());
    }

    @Test
    public void newVersionHoldsLoginUntilDismissedAndIsSkippedAfterwards() throws Exception {
        offer(NEW_VERSION);
        UpdateDialog dialog = start(true);
        assertTrue(shadowOf(dialog).isCancelable());
        login();
        // The login entry was called, but the SDK's login waits for the dialog.
        assertFalse(UnionSdkInner.calls().contains("login"));

        ((TextView) view(dialog, "cancel")).performClick();
        waitForLoginSuccess();
        // Dismissing records the offered version code as skipped.
        assertEquals("2", PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION"));

        freshProcess();
        // After a restart the skipped version shows no dialog; null means no permission answers
        // are given, since storage was granted before.
        assertNull(start(null));
    }

    @Test
    public void noOfferEmptiesDownloadFoldersAndLoginGoesOnAtOnce() throws Exception {
        // Null here means the old packages were removed without a dialog.
        assertNull(start(true));
        login();
        assertTrue(UnionSdkInner.calls().contains("login"));
        waitForLoginSuccess();
    }

    @Test
    public void noStoragePermissionToastsAndShowsNoDialog() throws Exception {
        offer(FOCUS);
        // A forced offer still needs storage; refusing it ends the check with a toast.
        assertNull(start(false));
        assertTrue(ShadowToast.showedToast("请打开存储权限，否则无法执行更新操作"));
    }

    @Test
    public void offerIsShownByLevelAndSkippedVersion() throws Exception {
        offer(OFF);
        // Level OFF shows nothing even though a package is on offer.
        assertNull(start(true));
        PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION", "1");
        for (int level : new int[]{NEW_VERSION, FOCUS}) {
            // a skipped older version does not hide this one; a skipped version does not hide a forced one
            servers.setUpdateLevel(level);
            // Refilled each round, since awaitCheck would otherwise return at once on the empty
            // folders.
            placeOldPackages();
            // Runs the check directly on the running activity; the result listener is not needed
            // because the outcome is read from the dialog.
            new UpdateApi2().checkUpdate(activity, new CommonListener() {
                public void result(Object o) {
                }
            });
            assertNotNull(awaitCheck());
            PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION", "2");
        }
    }
}
