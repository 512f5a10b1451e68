/*
 * Runs the shared OkHttp client that HttpClientFactory builds against a local HttpServer and
 * checks what reaches the wire and what the cache keeps. The server's serve handler logs each
 * request's URI and three headers into seen and replies with a JSON count, so a missing log entry
 * means the client answered by itself. goOffline only clears the active network in Robolectric's
 * ConnectivityManager shadow; the loopback socket still works, so "offline" changes only the cache
 * directives the client applies. Each test gets a fresh server and factory from setUp, and
 * tearDown stops the server.
 */
package app.http.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.api.SubjectApi;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** J133: the shared client's cache, skip-cache and params interceptors, through a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientFactoryTest {

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence a copy-on-write
     * list; its size also numbers the replies.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Ends with "/" because Retrofit requires a base URL ending in a slash.
     */
    private String base;
    private Application app;
    private HttpClientFactory factory;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        factory = new HttpClientFactory(app, false);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Logs a missing header as "null", which lets assertions prove that a header was removed, and
     * answers {"n":k}, where k is the number of requests seen so far, including this one.
     */
    private void serve(HttpExchange ex) throws IOException {
        seen.add(ex.getRequestURI() + " Accept=" + ex.getRequestHeaders().getFirst("Accept")
                + " Cache-Control=" + ex.getRequestHeaders().getFirst("Cache-Control")
                + " skip-cache=" + ex.getRequestHeaders().getFirst("skip-cache"));
        LocalWebServer.reply(ex, 200, "{\"n\":" + seen.size() + "}");
    }

    /**
     * Setting the active network info to null is how the shadowed ConnectivityManager reports no
     * connection.
     */
    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineRequestIsAnsweredFromTheDiskCache() throws Exception {
        SubjectApi api = factory.newRetrofitBuilder(base).build().create(SubjectApi.class);

        // Makes the same call twice, first online and then offline, so the second call can only
        // succeed if the first reply was stored.
        retrofit2.Response<?> online = api.getSubjectCall("7", "a").execute();
        goOffline();
        retrofit2.Response<?> offline = api.getSubjectCall("7", "a").execute();

        // A count of 1 proves the offline call never reached the server.
        assertEquals(1, seen.size());
        // The request carried the JSON Accept header and a "public, max-age=60" Cache-Control, and
        // the skip-cache header was absent.
        assertEquals("/api/resource/getSubject?id=7&tags=a Accept=application/json;versions=1"
                + " Cache-Control=public, max-age=60 skip-cache=null", seen.get(0));
        // The stored reply's Cache-Control is rewritten to max-age=0, while the offline answer
        // below is served with only-if-cached and a max-stale window.
        assertEquals("public ,max-age=0", online.headers().get("Cache-Control"));
        // A null networkResponse together with a non-null cacheResponse means OkHttp served the
        // call from disk without touching the network.
        assertNull(offline.raw().networkResponse());
        assertNotNull(offline.raw().cacheResponse());
        assertEquals("public, only-if-cached, max-stale=2419200", offline.headers().get("Cache-Control"));
    }

    @Test
    public void skipCacheHeaderIsStrippedAndTheReplyIsNotStored() throws Exception {
        OkHttpClient client = factory.getClient();
        // The skip-cache header marks this call as one whose reply must not be cached.
        Request request = new Request.Builder().url(base + "auth/token").header("skip-cache", "true").build();

        try (Response first = client.newCall(request).execute()) {
            assertEquals("{\"n\":1}", first.body().string());
        }
        goOffline();
        // Offline only in the shadow, so the call still reaches the server; "n":2 and the null
        // cacheResponse together show the first reply was never stored.
        try (Response second = client.newCall(request).execute()) {
            assertEquals("{\"n\":2}", second.body().string());
            assertNull(second.cacheResponse());
        }

        // The marker header is removed before sending, so the server logs skip-cache=null.
        assertTrue(seen.get(0), seen.get(0).endsWith("skip-cache=null"));
        assertEquals(2, seen.size());
    }

    @Test
    public void paramsInfoRequestIsAnsweredLocally() throws Exception {
        // The ParamsInterceptor header with the value ParamsInfo asks the client to describe the
        // request instead of sending it; the POST body makes isGET false.
        Request request = new Request.Builder().url(base + "api/x")
                .header("ParamsInterceptor", "ParamsInfo")
                .post(RequestBody.create(MediaType.parse("text/plain"), "a=1")).build();

        try (Response response = factory.getClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            assertEquals("{\"isGET\":false}", response.body().string());
        }
        // An empty log proves the answer was produced inside the client.
        assertTrue(seen.isEmpty());
    }
}
