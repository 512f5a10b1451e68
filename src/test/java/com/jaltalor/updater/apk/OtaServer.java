package com.jaltalor.updater.apk;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Local OTA server: answers the check (PKG in the reply becomes its package url) and serves the package body. */
public final class OtaServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public OtaServer(final String checkReply, final byte[] pkg) throws IOException {
        // Port 0 lets the system pick a free port, which baseUrl reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Logged before the reply is written, so once a client has its response the request is
            // already in the list.
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                    + new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            byte[] body = ex.getRequestURI().getPath().endsWith("/check")
                    ? checkReply.replace("PKG", baseUrl() + "pkg/app.apk").getBytes(StandardCharsets.UTF_8) : pkg;
            LocalWebServer.reply(ex, 200, body);
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ota/";
    }

    /**
     * Fills the name, numeric code and package url into a fixed reply with code 0 and
     * alert_day_num 1. pkgUrl may be the literal PKG, which the constructor replaces.
     */
    public static String version(String name, int code, String pkgUrl) {
        return "{\"code\":0,\"data\":{\"version\":\"" + name + "\",\"version_num\":" + code
                + ",\"version_record\":\"fixes<br/>more\",\"pkg_url\":\"" + pkgUrl + "\",\"alert_day_num\":1}}";
    }

    public void stop() {
        server.stop(0);
    }

    /** The updater keeps process-wide singletons; each test starts from a fresh one. */
    public static void resetUpdater() throws Exception {
        for (Class<?> c : new Class<?>[]{ApkUpdateHelper.class, ApkUpdateManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Nulls the static field named instance on both classes; throws NoSuchFieldException
            // if either class lacks it.
            f.set(null, null);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 only at end of stream; each chunk of up to 4096 bytes is appended in
        // order.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
