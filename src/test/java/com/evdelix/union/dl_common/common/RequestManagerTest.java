/*
 * Calls RequestManager.request with a single trade_sn parameter, first on the payment order path
 * and then on an unknown path, and records each outcome as a string. request() blocks until
 * results grows past its earlier size, so the three calls land at indexes 0, 1 and 2.
 */
package com.evdelix.union.dl_common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.lz.testing.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestManagerTest extends AppTestSupport {
    private final List<String> results = new CopyOnWriteArrayList<>();

    private void request(String url, String tradeSn) throws Exception {
        final int before = results.size();
        RequestManager.request(url, Collections.<String, Object>singletonMap("trade_sn", tradeSn), new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Success records only order_sn from the returned data object.
                results.add("data " + data.optString("order_sn"));
            }

            @Override
            public void onFail(int code, String msg) {
                // Failure records the code and the message, whether the code came from the
                // server's answer or from the client.
                results.add(code + " " + msg);
            }
        });
        waitFor(new Callable<Boolean>() { public Boolean call() { return results.size() > before; } });
    }

    @Test
    public void dataOnCodeZeroCodeAndMsgOtherwiseAndTheClientsCodeWhenNoAnswer() throws Exception {
        // T1 yields "data ORD000001", an empty trade_sn yields 1001 with the server's message, and
        // an unknown path yields a negative code with no server answer behind it.
        request("https://api.union.example/v1/payment/order", "T1");
        request("https://api.union.example/v1/payment/order", "");
        request("https://api.union.example/v1/no/such/path", "T1");
        assertEquals("data ORD000001", results.get(0));
        assertEquals("1001 trade_sn is required", results.get(1));
        assertTrue(results.get(2), results.get(2).startsWith("-101 "));
    }
}
