/*
 * Checks that API interface methods, obtained through ServiceManager, produce the exact HTTP
 * requests a local server expects: method, path, query, Cookie header and form body. setUp clears
 * ServiceManager's singleton through reflection, so every test builds its services against its own
 * server's port. The server logs each request into seen and answers with a minimal success
 * envelope. Results arrive through an Rx Observer built by collect into results, and awaitResult
 * polls for them while draining the main looper.
 */
package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.rxcore.Observer;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.service.ServiceManager;

/** J135: endpoint declarations become the requests the server expects, through the app's HTTP setup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiEndpointsTest {

    private HttpServer server;
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Collects both onNext values and onError throwables, so a failed call still ends the wait in
     * awaitResult and shows up in the assertion.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Resets the private static instance field to null, so getInstance creates a new manager
        // and services cached by earlier tests are not reused.
        Field instance = ServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the body in 4 KB chunks until read returns -1, so a form POST is logged in full; a
        // GET logs an empty body, which leaves a trailing space in the entry.
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")
                    + " " + out.toString("UTF-8"));
            // ret 0 with an empty data object, the minimal success shape for the response types
            // the endpoints parse into.
            LocalWebServer.reply(ex, 200, "{\"ret\":0,\"msg\":\"ok\",\"data\":{}}");
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private <T> T api(Class<T> cls) {
        // Every service uses the /xxm-api/ path prefix, so each logged path starts with it.
        return ServiceManager.getInstance().getService(cls, "http://127.0.0.1:" + server.getAddress().getPort() + "/xxm-api/");
    }

    /**
     * onCompleted is ignored, because only the first value or error matters to the assertions.
     */
    private <T> Observer<T> collect() {
        return new Observer<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                results.add(e);
            }

            @Override
            public void onNext(T t) {
                results.add(t);
            }
        };
    }

    /**
     * Sleeps at most 800 times for 25 ms each, about 20 s in all, and idles the main looper on
     * every pass so callbacks posted to the main thread run; it then requires exactly one result.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 800 && results.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, results.size());
    }

    @Test
    public void queryTracksSendsItsQueryAndParsesThePage() throws Exception {
        api(TrackApi.class).queryTracks("11", "22", "33", 2, 20).subscribe(collect());
        awaitResult();

        // The five arguments map, in order, to album_id, album_uid, record_id, track_quality_level
        // and count, with no Cookie header.
        assertEquals("GET /xxm-api/openapi-jaltalor/smallClientApi/xxm/ops/query_tracks"
                + "?album_id=11&album_uid=22&record_id=33&track_quality_level=2&count=20 cookie=null ", seen.get(0));
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof com.jaltalor.platform.http.bean.res.TrackPage);
    }

    @Test
    public void limitFreePermissionIsAFormPost() throws Exception {
        // The long 99L is sent as expiry_time=99 in a form-encoded body, not in the query.
        api(LimitFreeApi.class).createLimitFreePermission("u1", "a1", "s1", "0", 99L, "act").subscribe(collect());
        awaitResult();

        assertEquals("POST /xxm-api/openapi-jaltalor/xxm/permission/create cookie=null "
                + "user_id=u1&album_identity_id=a1&source_id=s1&source_type=0&expiry_time=99&activity_id=act", seen.get(0));
    }

    @Test
    public void studyStatusSendsTheCookieAsAHeader() throws Exception {
        api(StudyApi.class).getStudyStatus("uid=5").subscribe(collect());
        awaitResult();

        // The string passed to getStudyStatus arrives unchanged as the Cookie header.
        assertEquals("GET /xxm-api/xmkp-cpb-web/front/user/study/currentDay cookie=uid=5 ", seen.get(0));
    }
}
