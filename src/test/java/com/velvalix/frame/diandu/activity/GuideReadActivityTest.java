/*
 * Checks that the guide page asks AppConfig.baseUrl for the use permission with the app key, and
 * that the start button opens the evaluation only when the permission is granted. A local HTTP
 * server records each request URI and answers with whatever JSON the test stored in `answer`.
 * waitUntil polls the main looper until a request is seen and `guide.ready` matches, then idles a
 * little longer. The third test targets another host, served by StandInServer started once for the
 * class, and reads System.out for its log line instead of the local query list.
 */
package com.velvalix.frame.diandu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.config.AppConfig;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.fragment.ScreenFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

/**
 * J111: the guide page asks the local server (AppConfig.baseUrl) for the use permission with the
 * app key before the start button opens the evaluation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideReadActivityTest {

    private HttpServer server;

    /** The servers' stand-in answers the textbook server's host (the other tests use a local server). */
    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }
    /**
     * Volatile because the server's handler thread reads it after the test thread sets it.
     */
    private volatile String answer;
    /**
     * Written from server threads, read from the test thread.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().toString());
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            LocalWebServer.reply(exchange, 200, answer);
        });
        server.start();
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app key must appear in the query string, and isCenter is cleared so every test
        // starts with the same setting.
        AppConfig.appKey = "pep-key";
        AppConfig.isCenter = false;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void grantedPermissionLetsStartOpenTheEvaluationWithTheSharePermission() {
        // is_use "1" grants the permission, and is_share "1" should reach the evaluation page.
        answer = "{\"code\":0,\"data\":{\"is_use\":\"1\",\"is_share\":\"1\"}}";
        GuideReadActivity guide = openGuide();

        waitUntil(guide, true);
        guide.findViewById(R.id.start_read).performClick();

        // The first request must be exactly this path with the app key as its query.
        assertEquals("/api/permission/use?appkey=pep-key", queries.get(0));
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        // is_share is expected to pass on as the string extra isCanSharePermission.
        assertEquals("1", next.getStringExtra("isCanSharePermission"));
        assertEquals("g7", ((EvaluateGroup) next.getSerializableExtra("groupsBean")).getG_id());
        // page and index come from the guide's intent (page 4) and from the evaluation's start at
        // index 0.
        assertEquals(4, next.getIntExtra("page", 0));
        assertEquals(0, next.getIntExtra("index", -1));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void deniedPermissionKeepsTheStartButtonDead() {
        // is_use "0" refuses the permission, and the answer has no is_share.
        answer = "{\"code\":0,\"data\":{\"is_use\":\"0\"}}";
        GuideReadActivity guide = openGuide();

        waitUntil(guide, false);
        guide.findViewById(R.id.start_read).performClick();

        // ready stays false, nothing is started and the guide stays open.
        assertFalse(guide.ready);
        assertNull(Shadows.shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
    }

    /** The textbook server (as PepLearnInitTask names it) refuses the use permission: start stays dead. */
    @Test
    public void textbookServerRefusesTheUsePermission() throws InterruptedException {
        AppConfig.baseUrl = "https://textbook.service.example";
        AppConfig.appKey = "pep_click";
        // teeSystemOut replaces System.out, so the original stream is saved here and restored in
        // finally, even if opening fails.
        PrintStream out = System.out;
        // The stand-in logs each request it answers; the test reads that the page's was answered.
        ByteArrayOutputStream log = ScreenFixture.teeSystemOut();
        GuideReadActivity guide;
        try {
            guide = openGuide();
            // Polls about 10 s for the log line showing this page's request was answered with
            // status 200.
            for (int i = 0; i < 500 && !log.toString().contains("/api/permission/use?appkey=pep_click -> 200"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } finally {
            System.setOut(out);
        }
        // The full host name is checked so the match cannot come from a request to another host.
        assertTrue(log.toString().contains("textbook.service.example/api/permission/use?appkey=pep_click -> 200"));
        // About half a second more so the answer reaches the page before start is tapped.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        guide.findViewById(R.id.start_read).performClick();

        // An empty list proves no request went to the local server.
        assertTrue(queries.isEmpty());
        assertFalse(guide.ready);
        assertNull(Shadows.shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
    }

    /** Opens the guide the way EvaluateGroupItemListener does for the tapped group. */
    private static GuideReadActivity openGuide() {
        EvaluateGroup group = new EvaluateGroup();
        group.setG_id("g7");
        // An unstarted activity only supplies the context for the intent.
        Intent intent = new Intent(Robolectric.buildActivity(android.app.Activity.class).get(), GuideReadActivity.class);
        intent.putExtra("currentPage", 6);
        intent.putExtra("page", 4);
        intent.putExtra("chapter_id", "u1");
        intent.putExtra("book_ID", "b1");
        intent.putExtra("book_info", "英语三年级上册");
        intent.putExtra("groupsBean", group);
        return Robolectric.buildActivity(GuideReadActivity.class, intent).setup().get();
    }

    private void waitUntil(GuideReadActivity guide, boolean ready) {
        // Keeps going while no request has been seen or ready still differs from the expected
        // value, for at most 500 rounds of 20 ms.
        for (int i = 0; i < 500 && (queries.isEmpty() || guide.ready != ready); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Let the answer land after the request was seen.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // If the loop ran out of rounds, this is where the test fails.
        assertEquals(ready, guide.ready);
    }
}
