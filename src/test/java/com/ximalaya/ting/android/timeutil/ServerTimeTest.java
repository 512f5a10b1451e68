/*
 * Points ServerTime.currTimeUrl at a local server whose first reply is not JSON and whose later
 * replies carry the current time plus ten minutes. The test keeps calling syncServerTime until the
 * estimate runs at least five minutes ahead of the local clock. It then checks that exactly two
 * requests were made and that the estimate lies within a minute of the served time.
 */
package com.ximalaya.ting.android.timeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** J147: ServerTime syncs from a (local) time server and keeps the server clock when skewed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerTimeTest {

    /**
     * Ten minutes in milliseconds, 600000; the loop stops once the estimate is more than half of
     * this, five minutes, ahead.
     */
    private static final long SKEW = 10 * 60 * 1000L;

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Written on the server's handler thread and read by the test thread, so it is volatile.
     */
    private volatile long served;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        ServerTime.currTimeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/config/ts/v1/currTime";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String reply = "oops";
        // The first hit gets "oops"; from the second hit on, the reply is {"data":served}.
        if (hits.incrementAndGet() > 1) {
            served = System.currentTimeMillis() + SKEW;
            reply = "{\"data\":" + served + "}";
        }
        LocalWebServer.reply(ex, 200, reply);
    }

    @Test
    public void failedSyncCanBeRetriedAndALargeSkewGivesServerTime() throws Exception {
        // The loop gives up after 15 seconds so a sync that never succeeds ends in a failed
        // assertion, not a hang.
        long deadline = System.currentTimeMillis() + 15000;
        // the first reply is not JSON; only after it is handled does another sync go out
        while (ServerTime.getServerTimeMillis() - System.currentTimeMillis() < SKEW / 2
                && System.currentTimeMillis() < deadline) {
            ServerTime.syncServerTime();
            Thread.sleep(20);
        }

        // The loop ends as soon as the estimate jumps, so the failed sync and the first successful
        // one are the only requests.
        assertEquals(2, hits.get());
        long estimate = ServerTime.getServerTimeMillis();
        // Within 60000 ms of served, which covers the time passed between serving and reading the
        // estimate.
        assertTrue("estimate " + estimate + " served " + served, Math.abs(estimate - served) < 60_000);
    }
}
