package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's servers, for running the app on this machine: not their code, a small
 * JDK server on 127.0.0.1. The app is not told of it: {@link #start()} sets the JVM's own proxy
 * settings (http.proxyHost/https.proxyHost), so every request the app's clients make to a host the
 * code names (by name or by IP) comes here. https is answered under a certificate that keytool
 * makes at start for the hosts' domains, trusted through javax.net.ssl.trustStore (so the start
 * must come before the app makes its clients). Requests are
 * answered by the routes that the route classes register by path ({@link #route}); WebSocket
 * upgrades by host ({@link #upgrade}). Replies come from stubs/server/data/ ({@link Data}).
 * main() runs it alone and prints the proxy port.
 */
public final class StandInServer {

    /** Answers a WebSocket upgrade: the request head as read, and the client's socket. */
    public interface Upgrade {
        void serve(String head, Socket socket) throws IOException;
    }

    /** The domains the certificate covers: each name and one level below it. */
    private static final String[] DOMAINS = {"service.example", "staging.service.example",
            "audiocdn.example", "audioapp.example", "test.audioapp.example", "vendor.example",
            "test.vendor.example", "uat.vendor.example", "podcast.example", "test.podcast.example",
            "audiokids.example", "kidsaudio.example", "kidsapp.example", "kidstory.example",
            "cdn.example", "app.example", "example", "nonce.service.example", "storyhost.example",
            "ota-server.example", "platform.example", "voiceos.example", "uat.voiceos.example",
            "voicestar.example", "sample-vendor.example", "test.sample-vendor.example",
            "uat.sample-vendor.example", "miit.gov.cn", "qq.com"};

    private static final Map<String, HttpHandler> ROUTES = new TreeMap<>();
    private static final Map<String, Upgrade> UPGRADES = new TreeMap<>();
    private static StandInServer instance;

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stand-in-server");
        thread.setDaemon(true);
        return thread;
    });
    private final ServerSocket front;
    private final HttpServer http;
    private final KeyStore keys;
    private SSLContext tls;

    /** Registers the handler for every request whose path starts with the prefix (longest wins). */
    public static synchronized void route(String prefix, HttpHandler handler) {
        ROUTES.put(prefix, handler);
    }

    /** Registers the handler for WebSocket upgrades to the host. */
    public static synchronized void upgrade(String host, Upgrade handler) {
        UPGRADES.put(host, handler);
    }

    /** Starts the stand-in once per process and points the JVM's proxy settings at it. */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            Routes.register();
            instance = new StandInServer();
            String port = String.valueOf(instance.front.getLocalPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in proxy on 127.0.0.1:" + start().front.getLocalPort());
        Thread.currentThread().join();
    }

    private StandInServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpHandler dispatch = StandInServer::dispatch;
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", dispatch);
        http.setExecutor(pool);
        http.start();
        keys = keys();
        front = new ServerSocket(0, 50, loopback);
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> proxy(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** A key for the domains, made by keytool, and a trust store holding its certificate. */
    private static KeyStore keys() throws Exception {
        File dir = new File("target/stand-in");
        File keys = new File(dir, "keys.p12");
        File trust = new File(dir, "trust.p12");
        File cert = new File(dir, "stand-in.crt");
        StringBuilder san = new StringBuilder("SAN=");
        for (String domain : DOMAINS) {
            san.append("dns:").append(domain).append(",dns:*.").append(domain).append(',');
        }
        // Made again when the domains changed since the last one.
        File made = new File(dir, "domains.txt");
        if (!trust.exists() || !made.exists() || !san.toString().equals(new String(
                Files.readAllBytes(made.toPath()), StandardCharsets.UTF_8))) {
            dir.mkdirs();
            keys.delete();
            trust.delete();
            cert.delete();
            keytool("-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "30", "-dname", "CN=stand-in", "-ext", san.substring(0, san.length() - 1),
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in");
            keytool("-exportcert", "-alias", "stand-in", "-keystore", keys.getPath(),
                    "-storepass", "stand-in", "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stand-in", "-file", cert.getPath(),
                    "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in");
            Files.write(made.toPath(), san.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "stand-in".toCharArray());
        }
        return store;
    }

    /**
     * The server's TLS, made at the first CONNECT: under Robolectric the JDK's own TLS fails on
     * its EC parameters, and the security provider the host installs for the app is there then.
     */
    private synchronized SSLContext tls() throws Exception {
        if (tls != null) {
            return tls;
        }
        KeyStore store = keys;
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "stand-in".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
    }

    /**
     * One proxied connection: CONNECT is answered with TLS, and what it carries goes on to the
     * http server; a WebSocket upgrade goes to the handler of its host, any other request to the
     * http server.
     */
    private void proxy(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            String[] line = head.split(" ", 3);
            if (line.length < 3) {
                client.close();
                return;
            }
            if ("CONNECT".equals(line[0])) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, null, client.getPort(), true);
                secure.setUseClientMode(false);
                tunnel(secure, http.getAddress().getPort(), null);
                return;
            }
            String lower = head.toLowerCase();
            String host = header(head, "host");
            if (lower.contains("\nupgrade: websocket") && host != null) {
                Upgrade handler;
                synchronized (StandInServer.class) {
                    handler = UPGRADES.get(host.split(":")[0]);
                }
                if (handler != null) {
                    handler.serve(head, client);
                    return;
                }
            }
            tunnel(client, http.getAddress().getPort(), head.getBytes(StandardCharsets.ISO_8859_1));
        } catch (Throwable e) {
            e.printStackTrace(System.out);
            close(client);
        }
    }

    /** Joins the client to the server's port both ways; the head read already goes first. */
    private void tunnel(Socket client, int port, byte[] head) throws IOException {
        Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
        if (head != null) {
            server.getOutputStream().write(head);
        }
        pool.execute(() -> pump(server, client));
        pump(client, server);
    }

    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Reads up to and including the blank line that ends a request head. */
    public static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; matched < 4 && (b = in.read()) != -1; ) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString(StandardCharsets.ISO_8859_1.name());
    }

    /** A header's value in a request head, or null. */
    public static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Sends the exchange to the route with the longest prefix of its path. */
    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = null;
        synchronized (StandInServer.class) {
            for (Map.Entry<String, HttpHandler> route : ROUTES.entrySet()) {
                if (path.startsWith(route.getKey())) {
                    handler = route.getValue();
                }
            }
        }
        try {
            handler.handle(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Data.reply(exchange, 500, "{\"ret\":500,\"msg\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }
}
