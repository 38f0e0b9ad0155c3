// Stands in for the SDK's servers (union API, report, update, plugin-plan and download hosts): one
// local HTTP server that answers the paths the app uses from its own state. Test-only; the app is
// pointed at baseUrl() through SwitchDomainManager, which keeps path and query.
package com.evdelix.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Folders: appDir holds app packages named "<version_code>_<version_name>.apk" (e.g.
 * "2_1.1.apk"), served at /files/app/<name>; pluginDir holds plugin packages named
 * "<sdk_version>.apk" (e.g. "1.1.apk"), served at /files/plugin/<name>.
 */
public class StubServers {

    /** One request as received: method, path, Range header (null when none) and body. */
    public static class Record {
        public final String method;
        public final String path;
        public final String range;
        public final String body;

        Record(String method, String path, String range, String body) {
            this.method = method;
            this.path = path;
            this.range = range;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (range == null ? "" : " [" + range + "]") + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final Pattern APP_NAME = Pattern.compile("(\\d+)_(.+)\\.apk");

    private final File appDir;
    private final File pluginDir;
    private HttpServer server;
    private final List<Record> requests = new CopyOnWriteArrayList<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<String, String> orders = new HashMap<>();
    private final Map<String, String> zeusUserIds = new HashMap<>();
    private final Set<String> recalled = new HashSet<>();
    private int updateLevel = 1;
    private int nextStatisticCode = 0;
    private volatile int pieceDelay = 0;

    public StubServers(File appDir, File pluginDir) {
        this.appDir = appDir;
        this.pluginDir = pluginDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    JsonObject error = new JsonObject();
                    error.addProperty("code", 500);
                    error.addProperty("msg", String.valueOf(e));
                    send(exchange, 500, error.toString());
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:<port>", the base to give SwitchDomainManager.setBase. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received, in order. */
    public List<Record> requests() {
        return requests;
    }

    /** The device, role and click reports received: "<path> <params JSON>". */
    public List<String> reports() {
        return reports;
    }

    /** update_level offered with a newer app package (default 1). */
    public synchronized void setUpdateLevel(int level) {
        updateLevel = level;
    }

    /** Files are then sent in 8 KB pieces this many ms apart, as over a slow network (default 0: at once). */
    public void setDownloadDelay(int millis) {
        pieceDelay = millis;
    }

    /** The next data/statistic answers this code (e.g. -100) instead of a zeus_user_id. */
    public synchronized void setNextStatisticCode(int code) {
        nextStatisticCode = code;
    }

    /** replacePlanRecall answers status true for this old_sdk_version. */
    public synchronized void markRecalled(String sdkVersion) {
        recalled.add(sdkVersion);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        String text = body.toString("UTF-8");
        requests.add(new Record(exchange.getRequestMethod(), path, range, text));
        if (path.startsWith("/files/app/")) {
            serveFile(exchange, new File(appDir, path.substring("/files/app/".length())), range);
        } else if (path.startsWith("/files/plugin/")) {
            serveFile(exchange, new File(pluginDir, path.substring("/files/plugin/".length())), range);
        } else {
            String answer = answer(path, params(text));
            send(exchange, answer == null ? 404 : 200, answer == null ? "{\"code\":404,\"msg\":\"not found\"}" : answer);
        }
    }

    private synchronized String answer(String path, JsonObject params) {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/v1/device/info":
            case "/v1/data/statisticRoleInfo":
            case "/v1/data/getClickData":
                reports.add(path + " " + params);
                return union(data);
            case "/v2/appDevice/getClickData":
                reports.add(path + " " + params);
                return plugin(data);
            case "/v1/payment/order": {
                String tradeSn = string(params, "trade_sn");
                if (tradeSn == null || tradeSn.isEmpty()) {
                    return "{\"code\":1001,\"msg\":\"trade_sn is required\"}";
                }
                String orderSn = orders.get(tradeSn);
                if (orderSn == null) {
                    orderSn = String.format("ORD%06d", orders.size() + 1);
                    orders.put(tradeSn, orderSn);
                }
                data.addProperty("order_sn", orderSn);
                data.addProperty("callback_url", string(params, "callback_url"));
                return union(data);
            }
            case "/v1/data/statistic": {
                if (nextStatisticCode != 0) {
                    int code = nextStatisticCode;
                    nextStatisticCode = 0;
                    return "{\"code\":" + code + ",\"msg\":\"statistic unavailable, retry\"}";
                }
                String userId = string(params, "user_id");
                String zeusUserId = zeusUserIds.get(userId);
                if (zeusUserId == null) {
                    zeusUserId = "zeus_" + (zeusUserIds.size() + 1);
                    zeusUserIds.put(userId, zeusUserId);
                }
                data.addProperty("zeus_user_id", zeusUserId);
                return union(data);
            }
            case "/v1/zgx/sdkVersionUpdateInfo": {
                int asked = Integer.parseInt(string(params, "package_version_code"));
                File newest = null;
                int newestCode = 0;
                for (File file : list(appDir)) {
                    Matcher m = APP_NAME.matcher(file.getName());
                    if (m.matches() && (newest == null || Integer.parseInt(m.group(1)) > newestCode)) {
                        newest = file;
                        newestCode = Integer.parseInt(m.group(1));
                    }
                }
                if (newest == null || newestCode <= asked) {
                    data.addProperty("update_level", 0);
                    return union(data);
                }
                Matcher m = APP_NAME.matcher(newest.getName());
                m.matches();
                data.addProperty("update_level", updateLevel);
                data.addProperty("version_code", m.group(1));
                data.addProperty("version_name", m.group(2));
                data.addProperty("file_md5", md5(newest));
                data.addProperty("pkg_url", baseUrl() + "/files/app/" + newest.getName());
                return union(data);
            }
            case "/v1/game/sdk/sdkReplacePlan": {
                File newest = null;
                for (File file : list(pluginDir)) {
                    if (file.getName().endsWith(".apk") && (newest == null || compareVersions(version(file), version(newest)) > 0)) {
                        newest = file;
                    }
                }
                if (newest == null) {
                    return "{\"ret\":0,\"msg\":\"no plan\",\"content\":{}}";
                }
                data.addProperty("file_md5", md5(newest));
                data.addProperty("sdk_version", version(newest));
                data.addProperty("url", baseUrl() + "/files/plugin/" + newest.getName());
                return plugin(data);
            }
            case "/v1/game/sdk/replacePlanRecall":
                data.addProperty("status", recalled.contains(string(params, "old_sdk_version")));
                return plugin(data);
            default:
                return null;
        }
    }

    /** Serves a file; "Range: bytes=a-b" or "bytes=a-" gives 206 with Content-Range; HEAD sends headers only. */
    private void serveFile(HttpExchange exchange, File file, String range) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"no such file\"}");
            return;
        }
        byte[] all = Files.readAllBytes(file.toPath());
        int start = 0;
        int end = all.length - 1;
        int status = 200;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            start = Integer.parseInt(bounds[0].trim());
            if (!bounds[1].trim().isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1].trim()));
            }
            if (start >= all.length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
        }
        byte[] part = Arrays.copyOfRange(all, start, end + 1);
        if (status == 200 && String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
            // compressed when the client asks for it, as web servers do
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(packed);
            gzip.write(part);
            gzip.close();
            part = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, part.length == 0 ? -1 : part.length);
            for (int i = 0; i < part.length; i += 8192) {
                exchange.getResponseBody().write(part, i, Math.min(8192, part.length - i));
                exchange.getResponseBody().flush();
                try {
                    Thread.sleep(pieceDelay);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String union(JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("msg", "ok");
        envelope.add("data", data);
        return envelope.toString();
    }

    private static String plugin(JsonObject content) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ret", 1);
        envelope.add("content", content);
        return envelope.toString();
    }

    /** The call's own params: the "verify" group of a union request, else the whole body. */
    private static JsonObject params(String body) {
        try {
            JsonObject object = JsonParser.parseString(body).getAsJsonObject();
            return object.has("verify") && object.get("verify").isJsonObject() ? object.getAsJsonObject("verify") : object;
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static File[] list(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? new File[0] : files;
    }

    private static String version(File plugin) {
        return plugin.getName().substring(0, plugin.getName().length() - ".apk".length());
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static String md5(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
