/*
 * Checks that tapping the download notification toggles the download: the tap's intent is replayed
 * to the service, which stops a running download and resumes a stopped one from where it left off.
 */
package com.evdelix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evdelix.UpdateTestSupport;
import com.evdelix.download.dbcontrol.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

public class DownLoadServiceTest extends UpdateTestSupport {

    /** What a tap on the update notification sends. */
    private Intent tap() {
        // The first notification is the download's; its content intent is what a tap sends.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationTapStopsAndResumesTheDownload() throws Exception {
        offer(NEW_VERSION);
        servers.setDownloadDelay(30);
        TextView install = view(start(true), "install");
        install.performClick();
        waitForText(install, "已下载[1-9]\\d?%");
        Intent tap = tap();
        assertEquals(md5, tap.getStringExtra("fileMd5"));
        // Replaying the tap to a new service stops the running download; the startId differs for
        // each command.
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, tap).create().startCommand(0, 1);
        waitForText(install, "继续下载");
        long stoppedAt = new File(FileHelper.getTempDirPath(), "(" + md5 + ")2_1.1.apk").length();
        assertTrue(stoppedAt > 0 && stoppedAt < apk.length);

        // The notification is read again because the second tap uses its updated intent.
        service.withIntent(tap()).startCommand(0, 2);
        waitForText(install, "开始安装");
        assertEquals("bytes=" + stoppedAt + "-", lastRange());
    }
}
