/*
 * Shows the update download in one notification slot, id 1001, so the progress, paused and
 * finished states replace each other instead of stacking. onProgress builds a new builder each
 * time and keeps it; onStop reuses that kept builder, so it does nothing before the first
 * onProgress. On Android O and later every notification goes through the low-importance channel
 * the constructor creates.
 */
package com.evdelix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evdelix.download.DownLoadService;
import com.evdelix.utils.ApkUtil;

import java.io.File;

/**
 * The update download's notification: the progress while downloading, kept as paused when the
 * download stops (a tap on either stops or resumes the task through DownLoadService), and on
 * success one whose tap opens the install.
 */
public class UpdateNotificationManager {
    /**
     * All three states share this id, so each notify replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "update_download";

    private final NotificationManager notificationManager;
    /**
     * The last progress builder; onStop edits it in place and keeps its percentage and tap intent.
     */
    private Notification.Builder progress;

    public UpdateNotificationManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound; creating a channel that already
            // exists is allowed by the platform.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void onProgress(Context context, String id, long percent) {
        // The tap delivers this intent to DownLoadService, with the task id under fileMd5.
        Intent intent = new Intent(context, DownLoadService.class).putExtra("fileMd5", id);
        // Ongoing keeps the notification from being swiped away while downloading, and
        // setOnlyAlertOnce stops repeated updates from alerting again; percent is cast to int for
        // a bar out of 100, e.g. 42 fills 42%.
        progress = newBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载更新")
                .setContentText("已下载" + percent + "%")
                .setProgress(100, (int) percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(NOTIFICATION_ID, progress.build());
    }

    public void onStop() {
        if (progress != null) {
            // Uses the same builder, so the last percentage and the tap intent stay; clearing
            // ongoing lets the user dismiss it.
            notificationManager.notify(NOTIFICATION_ID, progress.setContentTitle("下载已暂停").setOngoing(false).build());
        }
    }

    public void success(Context context, File apk) {
        // Replaces the progress notification; auto-cancel removes it once tapped, and the tap
        // launches ApkUtil's install intent for apk.
        notificationManager.notify(NOTIFICATION_ID, newBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("下载完成")
                .setContentText("点击安装")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, ApkUtil.getInstallIntent(context, apk), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @SuppressWarnings("deprecation")
    private Notification.Builder newBuilder(Context context) {
        // The channel constructor exists only from O on; older versions use the deprecated one,
        // which the annotation covers.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
    }
}
