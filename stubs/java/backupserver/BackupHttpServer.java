// Stand-in for the user-data backup HTTP service (meta-data CLOUD_FLARE_URL, used by DataBackupURLHelper):
// a small server on 127.0.0.1 that keeps one JSON tree in memory and answers, for any "<path>.json" (query such as
// "?auth=..." ignored):
//   GET   -> the node as JSON; "null" when absent; a string leaf is answered as its raw text, without JSON quotes
//            (the helper uses that body as the user id as it is).
//   PATCH -> the body must be a JSON object; its keys are merged into the node (created with its parents when
//            absent), and the body is answered. Also accepted as POST with "X-HTTP-Method-Override: PATCH",
//            which is how HttpUtils sends it.
// Other methods get 405, a malformed body 400.
// start(port) / stop() are called by whatever needs the service (tests, the launcher).
package backupserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackupHttpServer {
    private static HttpServer server;
    private static ExecutorService executor;
    private static final JsonObject root = new JsonObject();

    private BackupHttpServer() {
    }

    /**
     * Starts the service on 127.0.0.1:port (0: any free port); when already running, keeps it.
     * @return the port it listens on
     */
    public static synchronized int start(int port) {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", new Handler());
            executor = Executors.newFixedThreadPool(2);
            s.setExecutor(executor);
            s.start();
            server = s;
            System.out.println("BackupHttpServer: listening on 127.0.0.1:" + s.getAddress().getPort());
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("BackupHttpServer: cannot listen on port " + port, e);
        }
    }

    /** Stops the service; the tree is kept for a later start in this process. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String rawPath = ex.getRequestURI().getRawPath();
                if (!rawPath.endsWith(".json")) {
                    send(ex, 404, "{\"error\":\"path must end with .json\"}");
                    return;
                }
                List<String> keys = keys(rawPath.substring(0, rawPath.length() - ".json".length()));
                String method = ex.getRequestMethod();
                String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
                if ("POST".equals(method) && override != null) {
                    method = override.toUpperCase();
                }
                if ("GET".equals(method)) {
                    send(ex, 200, answer(get(keys)));
                } else if ("PATCH".equals(method)) {
                    JsonElement body;
                    try {
                        body = JsonParser.parseString(readBody(ex));
                    } catch (RuntimeException e) {
                        send(ex, 400, "{\"error\":\"invalid json\"}");
                        return;
                    }
                    if (!body.isJsonObject()) {
                        send(ex, 400, "{\"error\":\"PATCH body must be a JSON object\"}");
                        return;
                    }
                    patch(keys, body.getAsJsonObject());
                    send(ex, 200, body.toString());
                } else {
                    send(ex, 405, "{\"error\":\"method not allowed\"}");
                }
            } finally {
                ex.close();
            }
        }
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String k : path.split("/")) {
            if (!k.isEmpty()) {
                keys.add(URLDecoder.decode(k, StandardCharsets.UTF_8));
            }
        }
        return keys;
    }

    private static JsonElement get(List<String> keys) {
        synchronized (root) {
            JsonElement node = root;
            for (String k : keys) {
                if (!node.isJsonObject()) {
                    return null;
                }
                node = node.getAsJsonObject().get(k);
                if (node == null) {
                    return null;
                }
            }
            return node.deepCopy();
        }
    }

    private static void patch(List<String> keys, JsonObject body) {
        synchronized (root) {
            JsonObject node = root;
            for (String k : keys) {
                JsonElement child = node.get(k);
                if (child == null || !child.isJsonObject()) {
                    child = new JsonObject();
                    node.add(k, child);
                }
                node = child.getAsJsonObject();
            }
            for (String k : body.keySet()) {
                JsonElement v = body.get(k);
                if (v.isJsonNull()) {
                    node.remove(k);
                } else {
                    node.add(k, v.deepCopy());
                }
            }
        }
    }

    private static String answer(JsonElement node) {
        if (node == null || node.isJsonNull()) {
            return "null";
        }
        if (node.isJsonPrimitive() && node.getAsJsonPrimitive().isString()) {
            return node.getAsString();
        }
        return node.toString();
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream is = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
