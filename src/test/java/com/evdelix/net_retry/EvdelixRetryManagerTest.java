/*
 * Checks that a report to a path the server does not have is sent three times in all and then
 * given up. The before-listener records each attempt, and the server's request log counts the
 * bodies that were actually sent.
 */
package com.evdelix.net_retry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdelix.net_retry.callback.IRetryBeforeListener;
import com.evdelix.net_retry.http.request.Request;
import com.evdelix.stub.server.StubServers;
import com.lz.testing.AppTestSupport;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EvdelixRetryManagerTest extends AppTestSupport {

    @Test
    public void aReportThatKeepsFailingIsSentThreeTimesThenDropped() throws Exception {
        final List<EvdelixRetryModel> before = new CopyOnWriteArrayList<>();
        // The listener is called before every send, so its count should equal the server's count.
        EvdelixRetryManager.getInstance().init(app, new IRetryBeforeListener() {
            @Override
            public void onBefore(EvdelixRetryModel model) {
                before.add(model);
            }
        });
        EvdelixRetryModel model = new EvdelixRetryModel("https://api.report.example/v1/data/missing",
                Request.RequestMethod.POST, null, 0L, System.currentTimeMillis());
        model.setData(Collections.<String, Object>singletonMap("role_id", "r1"), Request.DataType.JSON);
        EvdelixRetryManager.getInstance().push(model, false);
        // one minute of the main looper's time, in half seconds, letting the answers come in
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        int attempts = 0;
        for (StubServers.Record record : servers.requests()) {
            // Only exact matches of method, path and JSON body count as attempts.
            attempts += record.toString().equals("POST /v1/data/missing {\"role_id\":\"r1\"}") ? 1 : 0;
        }
        assertEquals(3, attempts);
        assertEquals(3, before.size());
    }
}
