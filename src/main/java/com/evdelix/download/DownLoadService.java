/*
 * Runs one shared download manager inside an Android service. The manager is created lazily, and
 * callers reach it through the binder or the static getter. Each start command that carries a
 * non-empty "fileMd5" extra toggles that task: it is stopped if it is downloading, otherwise it is
 * started. When the service is destroyed, all tasks stop and the instance is cleared.
 */
package com.evdelix.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.evdelix.union.dl_common.utils.LogUtil;

/**
 * 文件下载服务
 */

public class DownLoadService extends Service {
    /**
     * Static, so getDownLoadManager can read it without binding; it stays null until the service
     * is created and again after onDestroy.
     */
    private static DownLoadManager downLoadManager;

    public class DownloadBinder extends Binder {

        /**
         * 获取下载管理器实例
         */
        public DownLoadManager getDownloadManager() {
            initDownloadManager();
            return downLoadManager;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    public static DownLoadManager getDownLoadManager() {
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDownloadManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downLoadManager.stopAllTask();
        downLoadManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e("onStartCommand:");
        initDownloadManager();
        if (intent != null) {
            String fileMd5 = intent.getStringExtra("fileMd5");
            LogUtil.e("onStartCommand:" + fileMd5);
            if (!TextUtils.isEmpty(fileMd5)) {
                if (downLoadManager.isTaskDownloading(fileMd5)) {
                    downLoadManager.stopTask(fileMd5);
                } else {
                    downLoadManager.startTask(fileMd5);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from onCreate, onStartCommand and the binder, so whichever runs first builds the
     * manager and later calls reuse it.
     */
    private void initDownloadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(this);
        }
    }
}
