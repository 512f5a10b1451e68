package org.vallefen.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.ort.OrtRouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import server.StandInServer;

/**
 * The app's ORT wiring for tests: OrtRouter and WebServiceClient initialised as the app does, the
 * app's HTTP client sent through a proxy on a local server (127.0.0.1, port 0), which answers the
 * hot-update check (over https, through the servers' stand-in) and serves the bundle zip. Paths requested are recorded.
 */
public class CocosFixture {

    public final Application app = RuntimeEnvironment.getApplication();
    public final HttpServer server;
    public final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Volatile because tests set it on the test thread while the handler reads it on the servers'
     * threads; the default lists no bundles.
     */
    public volatile String checkAnswer = "{\"data\":[]}";
    /**
     * Set by launch; close destroys it only if a test got that far.
     */
    public ActivityController<AppActivity> engine;

    public CocosFixture() throws Exception {
        StandInServer.start();
        // Port 0 lets the system choose a free port; local reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.getRequestBody().readAllBytes();
            byte[] body;
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".zip")) {
                body = bundleZip();
            } else if (path.startsWith("/dog-portal/check/")) {
                body = checkAnswer.getBytes("UTF-8");
            } else {
                // Any other path answers "echo " plus the X-Game request header, or "echo null"
                // when the header is absent.
                body = ("echo " + exchange.getRequestHeaders().getFirst("X-Game")).getBytes("UTF-8");
            }
            LocalWebServer.reply(exchange, 200, body);
        };
        server.createContext("/", handler);
        server.start();
        // The check is made over https: the servers' stand-in takes it and hands it to this server's handler.
        StandInServer.route("/dog-portal/check/", handler);
        OkHttpClient client = new OkHttpClient.Builder()
                .proxySelector(new ProxySelector() {
                    @Override
                    public List<java.net.Proxy> select(URI uri) {
                        return "https".equals(uri.getScheme()) ? ProxySelector.getDefault().select(uri)
                                : List.of(new java.net.Proxy(java.net.Proxy.Type.HTTP, server.getAddress()));
                    }

                    @Override
                    public void connectFailed(URI uri, java.net.SocketAddress address, IOException e) {
                    }
                })
                .build();
        // The env fake answers its ClientInfo-typed getters with the ClientInfo fake, whose own
        // getters return defaults.
        WebServiceEnv env = fake(WebServiceEnv.class, fake(ClientInfo.class, null));
        WebServiceClient.init(client, env);
        // Only the account service is supplied, as a fake; the other seven slots are null.
        ServiceLocator.initialize(fake(AccountService.class, null), null, null, null, null, null, null, null);
        OrtRouter.INSTANCE.init(app, ServiceLocator.getInstance(), env);
    }

    public String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Check answer offering the given bundle at version 7, downloadable from this server. */
    public String offering(String bundle) {
        return "{\"data\":[{\"bundleName\":\"" + bundle + "\",\"version\":\"7\",\"url\":\""
                + local("/bundle.zip") + "\"}]}";
    }

    /**
     * A single main.js entry holding the script the host test compares against after unpacking.
     */
    private static byte[] bundleZip() throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("main.js"));
            zip.write("cc.game.run();".getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The app enters the game from a screen through OrtRouter; the engine host is built from the intent. */
    public AppActivity enterFromApp(Uri uri) {
        // A plain Activity stands in for an app screen; OrtRouter starts the game from it and the
        // captured intent is launched.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        OrtRouter.INSTANCE.enterCocosActivity(screen, uri);
        return launch(shadowOf(screen).getNextStartedActivity());
    }

    public AppActivity launch(Intent intent) {
        // setup runs create, start and resume, so the host is already on screen when returned.
        engine = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return engine.get();
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // Polls every 10 ms for up to 20 s, idling the main looper each round so posted work runs;
        // the final check is returned, so a timeout gives false for the caller's assert.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    public static boolean showsText(View view, String part) {
        // Depth-first search: a TextView whose text contains the part ends it with true, otherwise
        // each child of a group is searched in turn.
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void close() {
        if (engine != null) {
            engine.destroy();
        }
        // stop(0) closes the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** An interface answering defaults (null, 0, false), or {@code child} for interface-typed results. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Object child) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Primitive results need a non-null value, so boolean, int and long get false, 0 and
            // 0L; equals and hashCode on a fake therefore give false and 0.
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            // A result type the child implements gets the child; every other result, toString
            // included, is null.
            if (child != null && r.isInstance(child)) return child;
            return null;
        });
    }
}
