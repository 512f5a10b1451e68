/*
 * Checks ServiceManager's service cache against two local servers, each tagging its log entries
 * with its own name so the test can tell which base URL a call went to. One test sends a form POST
 * through ChannelApi; the other asks for SubjectApi twice with different base URLs, gets the same
 * instance back and sees its call land on the first server. setUp initializes AppContext before
 * any service is requested.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltalor.platform.utils.AppContext;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.api.ChannelApi;
import app.network.api.SubjectApi;

/** J134: one cached service per API interface, bound to the base URL it was first asked with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceManagerTest {

    /**
     * The two servers differ only in the name they log, so a log entry shows which one a service
     * is bound to.
     */
    private HttpServer first;
    private HttpServer second;
    /**
     * Filled by both servers' handler threads, so it is a thread-safe list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        first = start("first");
        second = start("second");
    }

    @After
    public void tearDown() {
        first.stop(0);
        second.stop(0);
    }

    private HttpServer start(String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> serve(name, ex));
        server.start();
        return server;
    }

    private void serve(String name, HttpExchange ex) throws IOException {
        // Logs the name, method, URI and full body decoded as UTF-8.
        seen.add(name + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                + new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        // Answers an empty JSON object, which is enough for both the String response and the call
        // that ignores its body.
        LocalWebServer.reply(ex, 200, "{}");
    }

    private static String url(HttpServer server) {
        // Base URL with the /xxm-api/ prefix and a trailing slash, which Retrofit requires.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/xxm-api/";
    }

    @Test
    public void servicePostsItsFormToTheBaseUrl() throws Exception {
        ChannelApi api = ServiceManager.getInstance().getService(ChannelApi.class, url(first));

        retrofit2.Response<String> response = api.reportDeviceActivate("[{\"d\":1}]").execute();

        assertEquals("{}", response.body());
        // The form field is URL-encoded: [{"d":1}] becomes %5B%7B%22d%22%3A1%7D%5D, with [ as %5B,
        // { as %7B, " as %22 and : as %3A.
        assertEquals("first POST /xxm-api/openapi-jaltalor/reporting/device_activate "
                + "ext_records=%5B%7B%22d%22%3A1%7D%5D", seen.get(0));
    }

    @Test
    public void laterBaseUrlForTheSameInterfaceGetsTheFirstInstance() throws Exception {
        SubjectApi api = ServiceManager.getInstance().getService(SubjectApi.class, url(first));
        // The second base URL is ignored because SubjectApi already has a cached service.
        SubjectApi again = ServiceManager.getInstance().getService(SubjectApi.class, url(second));

        assertSame(api, again);
        again.getTextbookCategoryList().execute();
        // A single log entry from "first" proves the reused instance still calls the first URL,
        // and that nothing went to "second".
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("first GET /xxm-api/api/resource/getTextbookCategoryList"));
    }

    /**
     * Reads until read returns -1 in 4 KB chunks and returns all bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
