/*
 * Checks that the firework-manager preview-link test accepts a link only on the expected host. It
 * runs the same portal path and planId query against two hosts, so the host alone decides the
 * result.
 */
package com.ximalaya.ting.kid.data.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A scanned firework preview link counts as one only on the firework hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WhiteListWebServiceTest {

    @Test
    public void previewLinkCountsOnlyOnFireworkHost() {
        // All three constructor arguments are null; the URL check is exercised on the link string
        // alone.
        WhiteListWebService service = new WhiteListWebService(null, null, null);
        assertTrue(service.isFireworkManagerPreviewUrl("http://mobile.vendor.example/firework-portal/preview?planId=7"));
        // Only the host differs from the link above, so this rejection comes from the host check
        // and not from the path or query.
        assertFalse(service.isFireworkManagerPreviewUrl("http://other.example/firework-portal/preview?planId=7"));
    }
}
