/*
 * Receives a task's lifecycle events from DownLoadManager, which posts each one to the main
 * looper. The info passed is the task's own record, which its download thread keeps updating, and
 * isSupportBreakpoint tells whether a later start resumes from the partial file.
 */
package com.evdelix.download;

import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * A download task's events, delivered on the main thread.
 */
public interface DownLoadListener {

    void onStart(SQLDownLoadInfo sqlDownLoadInfo);

    void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    void onError(SQLDownLoadInfo sqlDownLoadInfo);

    void onSuccess(SQLDownLoadInfo sqlDownLoadInfo);

    void onDestroy(SQLDownLoadInfo sqlDownLoadInfo);
}
