/*
 * Only the background step of DownloadTask is overridden, and null is passed as its second
 * constructor argument. The Response code tells how the request ended: 0 with the body text, -1
 * for any status other than 200, and -2 when an exception was thrown.
 */
package com.evdelix.plugin_core.test;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.union.dl_common.common.SwitchDomainManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 POST 发送 json, 把返回的内容 (String) 交给 onSuccess; results are delivered as DownloadTask's
 */
public class RequestTask extends DownloadTask {

    private final String url;
    private final String jsonStr;

    public RequestTask(String url, String jsonStr, UnionCallBack callBack) {
        super(url, null, callBack);
        this.url = url;
        this.jsonStr = jsonStr;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Response response = new Response();
        try {
            // The stored url goes through SwitchDomainManager.getUrl every time the task runs,
            // before the connection opens.
            URL requestUrl = new URL(SwitchDomainManager.getInstance().getUrl(url));
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Both timeouts are 5 seconds, given as 5 * 1000 milliseconds.
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);

            OutputStream os = conn.getOutputStream();
            // The body is always encoded as UTF-8, which matches the charset in the Content-Type
            // header.
            os.write(jsonStr.getBytes("UTF-8"));
            os.close();

            // Only 200 counts as success; for example a 201 or 204 reply gives -1, and its body is
            // not read.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The reply is read in 1 KB chunks into memory and decoded as UTF-8 all at once,
                // so a multi-byte character split across two chunks still decodes correctly.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                is.close();

                response.code = 0;
                response.data = body.toString("UTF-8");
            } else {
                response.code = -1;
            }
        } catch (Exception e) {
            // Any exception lands here, including a null jsonStr, a malformed url, a failed
            // connection or a timeout.
            response.code = -2;
            e.printStackTrace();
        }
        return response;
    }
}
