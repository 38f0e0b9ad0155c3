/*
 * Downloads one URL into a local file on a background thread and reports the outcome through a
 * UnionCallBack on the main thread. doInBackground resolves the URL through SwitchDomainManager,
 * streams the body into the file and packs a numeric status into a Response. onPostExecute then
 * maps that status to a success or failure callback. Each instance holds only its three
 * constructor arguments, so it serves a single download.
 */
package com.evdelix.plugin_core.test;

import android.os.AsyncTask;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.union.dl_common.common.SwitchDomainManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadTask extends AsyncTask {

    private final String url;
    private final File file;
    private final UnionCallBack callBack;

    public DownloadTask(String url, File file, UnionCallBack callBack) {
        this.url = url;
        this.file = file;
        this.callBack = callBack;
    }

    /**
     * Creates the parent directory of the given path and returns that directory's absolute path.
     * doInBackground ignores the return value and calls it only so the FileOutputStream below
     * finds its directory. If mkdirs returns false, it falls back to createNewFile.
     */
    private static String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir).getParentFile();
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String msg = "";
        Response response = new Response();
        try {
            // The stored url is passed through SwitchDomainManager first, so the host contacted is
            // whatever getUrl returns for it.
            URL downloadUrl = new URL(SwitchDomainManager.getInstance().getUrl(url));
            HttpURLConnection conn = (HttpURLConnection) downloadUrl
                    .openConnection();
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestMethod("GET");
            // Both timeouts are 5000 ms, and hitting either one throws, so a slow server ends as
            // status -2, not -1.
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);

            // Any reply other than 200, including other 2xx codes, becomes -1 (network error), and
            // no file is opened.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                isExistDir(file.getAbsolutePath());

                // The gzip asked for above is not unpacked by the connection itself.
                InputStream is = "gzip".equalsIgnoreCase(conn.getContentEncoding())
                        ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream();

                // Opening the stream truncates any existing file, so an earlier download at the
                // same path is overwritten.
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int len;
                // Copies 1 KB at a time until read returns -1 at the end of the stream.
                while ((len = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                is.close();
                fileOutputStream.close();

                response.code = 0;
                response.data = msg;
            } else {
                response.code = -1;
            }
        } catch (Exception e) {
            // Any exception, from a malformed URL to a read timeout or write error, becomes -2.
            response.code = -2;
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread, and a null callback drops the result. Code -2 maps to the
        // data-error message, -1 to the network-error message, and 0 to onSuccess with
        // response.data.
        if (callBack != null && o instanceof Response) {
            Response response = (Response) o;
            if (response.code == -2) {
                callBack.onFailure("数据异常");
            } else if (response.code == -1) {
                callBack.onFailure("网络异常");
            } else if (response.code == 0) {
                callBack.onSuccess(response.data);
            }
        }
    }

    /**
     * Carries the status between the two phases: 0 for success, -1 for a non-200 reply, -2 for an
     * exception.
     */
    class Response {
        int code = 0;
        Object data = null;
    }
}
