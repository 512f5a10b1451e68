/*
 * Checks the header map that OkHttpTraceSender.getCommonParams builds from a TraceRequestInfo. The
 * stub info returns a fixed user agent and either the given cookie string or, when given null, an
 * exception. One test expects exactly three headers; the other expects an empty map when the
 * cookie lookup throws.
 */
package com.jaltalor.platform.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import okhttp3.OkHttpClient;

/** J139: the trace sender's upload headers come from the request info; a failing source gives none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpTraceSenderTest {

    /**
     * Passing null makes getCookies throw IllegalStateException instead of returning null, so the
     * sender's failure path runs rather than a null cookie value.
     */
    private static TraceRequestInfo info(final String cookies) {
        return new TraceRequestInfo() {
            @Override
            public String getUserAgent() {
                return "kid/1.0";
            }

            @Override
            public String getCookies() {
                if (cookies == null) {
                    throw new IllegalStateException("not signed in");
                }
                return cookies;
            }
        };
    }

    @Test
    public void commonParamsCarryCookieAcceptAndUserAgent() {
        Map<String, String> params = new OkHttpTraceSender(new OkHttpClient(), info("uid=1")).getCommonParams();

        assertEquals("uid=1", params.get("Cookie"));
        assertEquals("*/*", params.get("Accept"));
        assertEquals("kid/1.0", params.get("user-agent"));
        // The size check pins the map to these three keys, so any extra header the sender adds
        // fails here.
        assertEquals(3, params.size());
    }

    @Test
    public void failingCookieSourceGivesEmptyParams() {
        assertTrue(new OkHttpTraceSender(new OkHttpClient(), info(null)).getCommonParams().isEmpty());
    }
}
