/*
 * Tasks sit in an insertion-ordered map owned by the main thread, while each download runs on a
 * thread of its own. The two meet only through the volatile run token and through events posted
 * back with handler. Stopping never interrupts a thread: stop clears run, the read loop notices
 * before its next read, and a new start first joins the previous thread. Sizes are written to
 * SQLite whenever the whole percent changes, so a task brought back by recoverData and started
 * again resumes from the temp file's length when breakpoints are on.
 */
package com.evdelix.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Download tasks keyed by id (the file md5), kept in SQLite so that recoverData brings them back.
 * A task downloads on its own thread into FileHelper.getTempDirPath(), resuming with a Range
 * request when breakpoints are supported, reports to its listener on the main thread, and on
 * success moves its file to FileHelper.getFileDefaultPath() as "(" + filterIDChars(id) + ")" +
 * fileName. Called on the main thread.
 */
public class DownLoadManager {
    /**
     * Event codes the download thread hands to post, dispatched later on the main looper.
     */
    private static final int START = 0, PROGRESS = 1, STOP = 2, ERROR = 3, SUCCESS = 4, DESTROY = 5;

    /**
     * Read and changed on the main thread only, including the SUCCESS removal inside post's
     * runnable; insertion order makes getAllTaskID list tasks as they were added or recovered.
     */
    private final Map<String, DownLoader> tasks = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DataBase dataBase;
    /**
     * Volatile because download threads read it; it decides both the Range header and whether the
     * existing temp bytes are kept.
     */
    private volatile boolean isSupportBreakpoint = false;

    public DownLoadManager(Context context) {
        dataBase = new DataBase(context);
    }

    public void setSupportBreakpoint(boolean support) {
        isSupportBreakpoint = support;
    }

    /**
     * Brings back the stored tasks that are not in the list yet, stopped.
     */
    public void recoverData(Context context) {
        // Recovered tasks start stopped: their run is null, so isDownloading is false until
        // startTask.
        for (SQLDownLoadInfo info : dataBase.getAll()) {
            if (!tasks.containsKey(info.getTaskID())) {
                tasks.put(info.getTaskID(), new DownLoader(info));
            }
        }
    }

    /**
     * Only asks each run to end; each thread finishes its current read and then posts STOP, or
     * SUCCESS if the stream had already ended.
     */
    public void stopAllTask() {
        for (DownLoader downLoader : tasks.values()) {
            downLoader.stop();
        }
    }

    public ArrayList<String> getAllTaskID() {
        return new ArrayList<>(tasks.keySet());
    }

    /**
     * Stops the task and drops it with its partial file and its record.
     */
    public void deleteTask(String taskID) {
        // Unknown ids are ignored; removing the task first means later calls no longer find it.
        DownLoader downLoader = tasks.remove(taskID);
        if (downLoader != null) {
            downLoader.destroy();
        }
    }

    /**
     * Returns -1 when the finished file exists, 0 when the task exists, and 1 when it created the
     * task and started it.
     */
    public int addTask(String taskID, String url, String fileName) {
        // The finished-file check comes first, so a completed download returns -1 even though its
        // task left the map on success.
        if (new File(getFilePath(FileHelper.getFileDefaultPath(), taskID, fileName)).exists()) return -1;
        // An existing task, running or stopped, is not restarted here; startTask does that.
        if (tasks.containsKey(taskID)) return 0;
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskID);
        info.setUrl(url);
        info.setFileName(fileName);
        // The partial file uses the same name pattern in the temp folder and is moved to the
        // default folder on success.
        info.setFilePath(getFilePath(FileHelper.getTempDirPath(), taskID, fileName));
        // Saved before the start, so recoverData finds the task even if no byte ever arrives; a
        // leftover row with the same id is replaced.
        dataBase.save(info);
        DownLoader downLoader = new DownLoader(info);
        tasks.put(taskID, downLoader);
        downLoader.start();
        return 1;
    }

    public void startTask(String taskID) {
        DownLoader downLoader = tasks.get(taskID);
        // Does nothing for an unknown task or one already running.
        if (downLoader != null && !downLoader.isDownloading()) {
            downLoader.start();
        }
    }

    public void stopTask(String taskID) {
        DownLoader downLoader = tasks.get(taskID);
        if (downLoader != null) {
            downLoader.stop();
        }
    }

    public boolean isTaskDownloading(String taskID) {
        DownLoader downLoader = tasks.get(taskID);
        return downLoader != null && downLoader.isDownloading();
    }

    public void setSingleTaskListener(String taskID, DownLoadListener listener) {
        DownLoader downLoader = tasks.get(taskID);
        if (downLoader != null) {
            // post reads this field when its runnable runs, so events already posted go to
            // whichever listener is set by then.
            downLoader.listener = listener;
        }
    }

    private static String getFilePath(String dir, String taskID, String fileName) {
        // E.g. dir "/d", taskID t and fileName "a.apk" give "/d/(" + filterIDChars(t) + ")a.apk".
        return dir + "/(" + FileHelper.filterIDChars(taskID) + ")" + fileName;
    }

    /**
     * One task: its record, its listener and the token of its current run.
     */
    private class DownLoader {
        private final SQLDownLoadInfo info;
        private DownLoadListener listener;
        // The current run; a run goes on while it is current, so clearing it stops the download.
        private volatile Object run;
        /**
         * Thread of the latest run, joined by the next start; only start reads or sets it.
         */
        private Thread thread;

        DownLoader(SQLDownLoadInfo info) {
            this.info = info;
        }

        boolean isDownloading() {
            return run != null;
        }

        void start() {
            // A new token for each run; replacing run makes an older run's loop stop before its
            // next read.
            final Object myRun = new Object();
            final Thread previous = thread;
            run = myRun;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A stopped run may still be ending: it must not write the file alongside.
                        if (previous != null) previous.join();
                    } catch (InterruptedException ignored) {
                    }
                    download(myRun);
                }
            });
            thread.start();
        }

        void stop() {
            // Returns at once; the thread ends later and posts STOP, or SUCCESS if the stream had
            // already ended.
            run = null;
        }

        void destroy() {
            stop();
            // Removes the temp file and the row; a finished file in the default folder is left
            // alone.
            new File(info.getFilePath()).delete();
            dataBase.delete(info.getTaskID());
            // DESTROY is posted from the calling thread, not from the download thread.
            post(DESTROY);
        }

        /**
         * Runs on the task's thread and posts START, then exactly one of STOP, SUCCESS or ERROR on
         * every exit.
         */
        private void download(Object myRun) {
            post(START);
            File tempFile = new File(info.getFilePath());
            HttpURLConnection connection = null;
            RandomAccessFile out = null;
            try {
                tempFile.getParentFile().mkdirs();
                // Resume point: the temp file's current length, or 0 when breakpoints are off, so
                // the file is rewritten from the start.
                long start = isSupportBreakpoint ? tempFile.length() : 0;
                // The stored URL goes through SwitchDomainManager on every run, so a changed base
                // also applies when a task restarts.
                connection = (HttpURLConnection) new URL(SwitchDomainManager.getInstance().getUrl(info.getUrl())).openConnection();
                // E.g. 40960 bytes on disk sends "Range: bytes=40960-".
                if (isSupportBreakpoint) connection.setRequestProperty("Range", "bytes=" + start + "-");
                // A server that ignores the range sends the whole file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) start = 0;
                // On a 206 the content length covers only the rest: with start 40960 and 59040
                // bytes sent, fileSize becomes 100000. A length of -1 leaves fileSize unchanged.
                if (connection.getContentLength() >= 0) info.setFileSize(start + connection.getContentLength());
                info.setDownloadSize(start);
                dataBase.update(info);
                InputStream in = connection.getInputStream();
                out = new RandomAccessFile(tempFile, "rw");
                // Cuts the file at start, dropping any bytes past it; with start 0 it empties a
                // file the server is sending whole again.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                long percent = -1;
                int length = 0;
                // run is checked before each read, so a stop takes effect between 8 KB chunks;
                // only the end of the stream leaves length at -1.
                while (run == myRun && (length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    info.setDownloadSize(info.getDownloadSize() + length);
                    // Integer percent, so the row is written and PROGRESS posted only when it
                    // changes: with fileSize 100000, the first 8192-byte chunk gives 8, then 16
                    // and so on, each posting once.
                    if (info.getFileSize() > 0 && info.getDownloadSize() * 100 / info.getFileSize() != percent) {
                        percent = info.getDownloadSize() * 100 / info.getFileSize();
                        dataBase.update(info);
                        post(PROGRESS);
                    }
                }
                out.close();
                // Stopped before the end; a stop after the last byte still finishes.
                if (length != -1 && info.getDownloadSize() != info.getFileSize()) {
                    dataBase.update(info);
                    post(STOP);
                    return;
                }
                File file = new File(getFilePath(FileHelper.getFileDefaultPath(), info.getTaskID(), info.getFileName()));
                file.getParentFile().mkdirs();
                // renameTo can fail, e.g. across file systems; the failure becomes an ERROR, and
                // the temp file and row stay.
                if (!tempFile.renameTo(file)) throw new IOException("cannot move " + tempFile + " to " + file);
                // The row is deleted before SUCCESS is posted, so recoverData never brings back a
                // finished task.
                dataBase.delete(info.getTaskID());
                run = null;
                post(SUCCESS);
            } catch (Exception e) {
                LogUtil.e("download " + info.getTaskID() + " failed: " + e);
                // Clears only its own token, so a newer run started meanwhile stays current.
                if (run == myRun) run = null;
                // Stores the bytes counted so far, so a later start can resume from the file.
                dataBase.update(info);
                post(ERROR);
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
            }
        }

        /**
         * Events run on the main looper in the order they were posted; a task already removed by
         * deleteTask still delivers them to its listener.
         */
        private void post(final int event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A finished task leaves the list: its file is in the download folder now.
                    if (event == SUCCESS) tasks.remove(info.getTaskID());
                    // Without a listener the event is dropped, though SUCCESS has already removed
                    // the task above.
                    if (listener == null) return;
                    switch (event) {
                        case START:
                            listener.onStart(info);
                            break;
                        case PROGRESS:
                            listener.onProgress(info, isSupportBreakpoint);
                            break;
                        case STOP:
                            listener.onStop(info, isSupportBreakpoint);
                            break;
                        case ERROR:
                            listener.onError(info);
                            break;
                        case SUCCESS:
                            listener.onSuccess(info);
                            break;
                        case DESTROY:
                            listener.onDestroy(info);
                            break;
                    }
                }
            });
        }
    }

    /**
     * One row per task that has not finished, keyed by taskID; version 1, with nothing to do on
     * upgrade.
     */
    private static class DataBase extends SQLiteOpenHelper {
        private static final String TABLE = "downloadinfo";

        DataBase(Context context) {
            super(context, "evdelix_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (taskID TEXT PRIMARY KEY, url TEXT, fileName TEXT, filePath TEXT, fileSize INTEGER, downloadSize INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        void save(SQLDownLoadInfo info) {
            ContentValues values = new ContentValues();
            values.put("taskID", info.getTaskID());
            values.put("url", info.getUrl());
            values.put("fileName", info.getFileName());
            values.put("filePath", info.getFilePath());
            values.put("fileSize", info.getFileSize());
            values.put("downloadSize", info.getDownloadSize());
            // A row with the same taskID is replaced rather than causing an error.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /**
         * Only the two sizes change after a task is saved; url, name and path keep their saved
         * values.
         */
        void update(SQLDownLoadInfo info) {
            ContentValues values = new ContentValues();
            values.put("fileSize", info.getFileSize());
            values.put("downloadSize", info.getDownloadSize());
            getWritableDatabase().update(TABLE, values, "taskID = ?", new String[]{info.getTaskID()});
        }

        void delete(String taskID) {
            getWritableDatabase().delete(TABLE, "taskID = ?", new String[]{taskID});
        }

        List<SQLDownLoadInfo> getAll() {
            List<SQLDownLoadInfo> list = new ArrayList<>();
            // Rows come back in the order SQLite returns them, and recoverData adds them to the
            // map in that order.
            Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                SQLDownLoadInfo info = new SQLDownLoadInfo();
                info.setTaskID(cursor.getString(cursor.getColumnIndexOrThrow("taskID")));
                info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                info.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                info.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                info.setDownloadSize(cursor.getLong(cursor.getColumnIndexOrThrow("downloadSize")));
                list.add(info);
            }
            cursor.close();
            return list;
        }
    }
}
