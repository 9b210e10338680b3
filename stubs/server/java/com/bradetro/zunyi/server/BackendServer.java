// Stand-in for the app's backend server: a loopback HTTP server (JDK only) that answers the
// app's calls from in-memory state seeded from stubs/server/data/, and serves that folder's files.
package com.bradetro.zunyi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final File DATA = new File("stubs/server/data");
    private static HttpServer server;
    private static String base;
    private static Api api;
    private static boolean offline;
    private static boolean errorPage;

    private BackendServer() {
    }

    /**
     * Starts the server once per JVM on a free loopback port, seeds it, and points the app's
     * settings zunyi.base and zunyi.weather at it. Returns the base URL, ending in "/".
     */
    public static synchronized String start() {
        if (server != null) return base;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("zunyi.base", base);
        System.setProperty("zunyi.weather", base);
        reset();
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return base;
    }

    /** Drops all state and seeds it again from the data folder. */
    public static synchronized void reset() {
        api = new Api(base, DATA);
        SmsGateway.clear();
        offline = false;
        errorPage = false;
    }

    /** While set, every call answers 503, as a server that cannot be reached. */
    public static synchronized void setOffline(boolean on) {
        offline = on;
    }

    /** While set, every call answers 200 with an HTML error page, as a server whose servlet failed. */
    public static synchronized void setErrorPage(boolean on) {
        errorPage = on;
    }

    /** The version findVersion answers, and its download URL. */
    public static synchronized void setVersion(String version, String apkUrl) {
        api.version = version;
        api.apk = apkUrl;
    }

    /** The push channel id the app last sent for this user (setAppUserDeviceid), or null. */
    public static synchronized String deviceId(String username) {
        return api.deviceIds.get(username);
    }

    /** A field of the user's record (e.g. "community"), or null. */
    public static synchronized Object user(String username, String field) {
        return api.user(username, field);
    }

    /** The parameters of each recordOpenApp call, oldest first. */
    public static synchronized List<Map<String, String>> appOpenings() {
        return api.openings;
    }

    /** The stored reports, newest first, with the flag each was posted with (0 爆料, 1 社区热点). */
    public static synchronized List<Map<String, Object>> reports() {
        return api.reports();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Api.Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Request req = new Request(ex);
            synchronized (BackendServer.class) {
                reply = offline ? new Api.Reply(503, "text/plain;charset=utf-8", new byte[0])
                        : errorPage ? new Api.Reply(200, "text/html;charset=utf-8", "<html><body>Error</body></html>".getBytes(StandardCharsets.UTF_8))
                        : route(path, req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Api.Reply(500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Api.Reply route(String path, Request req) throws IOException {
        if (path.endsWith("/login.do")) return api.method(req.get("method"), req);
        if (path.endsWith("/FunctionServlet")) return api.method(req.get("methodtype"), req);
        if (path.endsWith("/UpdateServlet")) return api.method("updateUser", req);
        if (path.equals("/weatherinfo/GetMoreWeather")) return api.method("weather", req);
        if (path.startsWith("/upload/")) return api.upload(path.substring(8));
        File f = new File(DATA, path);
        if (path.contains("..") || path.startsWith("/state/") || !f.isFile()) return Api.Reply.NOT_FOUND;
        String name = f.getName();
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (name.endsWith(".json") || name.endsWith(".html")) {
            String text = new String(bytes, StandardCharsets.UTF_8).replace("{BASE}", base);
            String type = name.endsWith(".json") ? "application/json" : "text/html";
            return new Api.Reply(200, type + ";charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        return new Api.Reply(200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream", bytes);
    }
}
