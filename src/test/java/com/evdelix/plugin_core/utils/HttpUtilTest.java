/*
 * Checks HttpUtil's post, download, get and getAsyn against the servers that AppTestSupport
 * supplies. Every callback answer goes into one shared list, and next() waits until an answer
 * arrives and then removes the oldest. Answers must therefore be read in the order the calls were
 * made. The threads list records which thread ran onSuccess, which lets the test tell the activity
 * overload of getAsyn apart from the other calls.
 */
package com.evdelix.plugin_core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;

import com.evdelix.core.Url;
import com.evdelix.core.interfaces.UnionCallBack;
import com.lz.testing.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpUtilTest extends AppTestSupport {
    /**
     * Copy-on-write lists, because the callback can run on worker threads while the test thread
     * polls and removes entries.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final UnionCallBack collect = new UnionCallBack() {
        public void onSuccess(Object answer) {
            threads.add(Thread.currentThread());
            answers.add(answer);
        }

        // Failures go into the same list with a prefix, so one next() sequence covers both
        // outcomes; a failure records no thread.
        public void onFailure(String msg) {
            answers.add("failure " + msg);
        }
    };

    /** The next answer, after letting the main looper and the worker threads run. */
    private Object next() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        // Removing index 0 keeps first-in, first-out order; an answer left unread would be
        // returned by the following next() instead.
        return answers.remove(0);
    }

    @Test
    public void postDownloadGetAndGetAsynReachTheServers() throws Exception {
        servers.markRecalled("1.0");
        // The body carries old_sdk_version 1.0, the version just marked, and the expected answer
        // has status true.
        HttpUtil.post(Url.RECALL_URL, "{\"old_sdk_version\":\"1.0\"}", collect);
        assertEquals("{\"ret\":1,\"content\":{\"status\":true}}", next());

        byte[] plugin = "plugin bytes".getBytes("UTF-8");
        Files.write(new File(pluginPackages, "1.1.apk").toPath(), plugin);
        File target = new File(folder.getRoot(), "sub/1.1.apk");
        HttpUtil.download(servers.baseUrl() + "/files/plugin/1.1.apk", target, collect);
        // A successful download answers with an empty string. The saved file must then match the
        // bytes written under pluginPackages, even though target sits in a sub directory of the
        // folder root.
        assertEquals("", next());
        assertArrayEquals(plugin, Files.readAllBytes(target.toPath()));
        // A name the server does not have ends in onFailure rather than in an empty success.
        HttpUtil.download(servers.baseUrl() + "/files/plugin/none.apk", target, collect);
        assertEquals("failure 网络异常", next());

        // the vendor's URL: get and getAsyn reach the servers' stand-in through the domain setting
        String recall = Url.RECALL_URL;
        assertEquals("{\"ret\":1,\"content\":{\"status\":false}}", HttpUtil.get(recall));
        // A path the servers don't answer makes get return null instead of throwing.
        assertNull(HttpUtil.get(servers.baseUrl() + "/none"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpUtil.getAsyn(activity, recall, collect);
        assertEquals("{\"ret\":1,\"content\":{\"status\":false}}", next());
        // The last recorded thread is the main looper's, so the activity overload delivers
        // onSuccess on the UI thread; the overload without an activity is only checked for its
        // answer.
        assertSame(Looper.getMainLooper().getThread(), threads.get(threads.size() - 1));
        HttpUtil.getAsyn(recall, collect);
        assertEquals("{\"ret\":1,\"content\":{\"status\":false}}", next());
    }
}
