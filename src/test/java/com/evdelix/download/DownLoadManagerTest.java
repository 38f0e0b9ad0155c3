/*
 * Checks the download manager's task bookkeeping across two service lifetimes. addTask answers 1
 * for a new task, 0 for one it already holds and -1 once the file is complete. Destroying the
 * service stops a running task; a new service restores it from the database through recoverData,
 * and startTask resumes it from the bytes already on disk. The listener records only stop, error
 * and success events.
 */
package com.evdelix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evdelix.UpdateTestSupport;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownLoadManagerTest extends UpdateTestSupport {
    private static final String URL = "https://update.sdk-vendor.example/files/app/2_1.1.apk";
    /**
     * A thread-safe list, so the waiting test thread can read while listener callbacks add events.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final DownLoadListener recorder = new DownLoadListener() {
        public void onStart(SQLDownLoadInfo info) {
        }

        public void onProgress(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
        }

        public void onStop(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
            events.add("stop");
        }

        public void onError(SQLDownLoadInfo info) {
            events.add("error");
        }

        public void onSuccess(SQLDownLoadInfo info) {
            events.add("success");
        }

        public void onDestroy(SQLDownLoadInfo info) {
        }
    };

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    @Test
    public void addTaskAnswersNewExistingOrDownloadedAndStoppedTasksOutliveTheProcess() throws Exception {
        offer(NEW_VERSION);
        servers.setDownloadDelay(30);
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class).create();
        DownLoadManager manager = DownLoadService.getDownLoadManager();
        // Set on every new manager, since the service creates a fresh one each time.
        manager.setSupportBreakpoint(true);
        assertEquals(1, manager.addTask(md5, URL, "2_1.1.apk"));
        // Attached after the first addTask, when the task exists and has an id to attach to.
        manager.setSingleTaskListener(md5, recorder);
        assertEquals(0, manager.addTask(md5, URL, "2_1.1.apk"));
        final File temp = new File(FileHelper.getTempDirPath(), "(" + md5 + ")2_1.1.apk");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return temp.length() > 0;
            }
        });
        // Ends the service mid-download; the recorder must then see "stop".
        service.destroy();
        waitForEvent("stop");

        // the next process brings the stopped task back from the database and resumes it
        Robolectric.buildService(DownLoadService.class).create();
        manager = DownLoadService.getDownLoadManager();
        manager.setSupportBreakpoint(true);
        // Reloads stopped tasks from the database; before this the new manager knows no tasks.
        manager.recoverData(app);
        assertEquals(Collections.singletonList(md5), manager.getAllTaskID());
        assertEquals(0, manager.addTask(md5, URL, "2_1.1.apk"));
        manager.setSingleTaskListener(md5, recorder);
        long stoppedAt = temp.length();
        manager.startTask(md5);
        waitForEvent("success");
        // Resumes from the length found on disk, for example "bytes=150000-" after 150000 bytes.
        assertEquals("bytes=" + stoppedAt + "-", lastRange());
        assertArrayEquals(apk, Files.readAllBytes(new File(FileHelper.getFileDefaultPath(), temp.getName()).toPath()));
        // A completed file makes addTask refuse the same task.
        assertEquals(-1, manager.addTask(md5, URL, "2_1.1.apk"));
    }
}
