package com.ximalaya.ting.kid.data.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.service.CopyrightService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.AlbumMediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** J101: the IP-level copyright check against a local server, and playback blocked by it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CopyrightServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private volatile int status = 200;
    private volatile String body;
    /**
     * Appended under its own lock on the server thread; the test reads it only after the calls
     * that fill it have returned.
     */
    private final List<String> forms = new ArrayList<>();
    private CopyrightService copyright;

    @Before
    public void setUp() throws Exception {
        server = LocalWebServer.start(app, "/mobile/album/copyright/QueryCopyrightByAlbumId", exchange -> {
            synchronized (forms) {
                forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            LocalWebServer.reply(exchange, status, body);
        });
        AccountManager.init(app);
        // MMKV needs its native library; a handle-less instance is passed, which the IP-level
        // check never reads (it reads the store only once location permission is granted).
        java.lang.reflect.Constructor<MMKV> mmkv = MMKV.class.getDeclaredConstructor(long.class);
        mmkv.setAccessible(true);
        copyright = new CopyrightLocationService(WebServiceClient.getInstance(), mmkv.newInstance(0L));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String verdict(boolean has) {
        // For example, verdict(false) gives {"ret":0,"data":{"hasCopyright":false}}.
        return "{\"ret\":0,\"data\":{\"hasCopyright\":" + has + "}}";
    }

    /** An album without copyright at the listener's IP is refused before any play source is sought. */
    @Test
    public void albumWithoutCopyrightIsBlockedFromPlaying() throws Throwable {
        body = verdict(false);
        ServiceLocator.initialize(null, null, null, null, null, null, null, copyright);
        ConcreteTrack track = new ConcreteTrack();
        track.setAlbumId(5);
        track.setTrackId(6);

        try {
            new AlbumMediaSource(ServiceLocator.getInstance()).getDataSources(track);
            fail();
        } catch (CopyrightException e) {
            assertEquals(CopyrightService.CheckLevel.IP, e.getType());
        }
        // The request form carries the track's album id 5.
        assertTrue(forms.get(0).contains("\"albumId\":5"));
    }

    @Test
    public void grantedAlbumIsCachedButRefusalIsAskedAgain() {
        body = verdict(true);
        assertTrue(copyright.hasCopyright(new ResId(100001, 5)).getHasCopyright());
        assertTrue(copyright.hasCopyright(new ResId(100001, 5)).getHasCopyright());
        body = verdict(false);
        assertFalse(copyright.hasCopyright(new ResId(100001, 6)).getHasCopyright());
        assertFalse(copyright.hasCopyright(new ResId(100001, 6)).getHasCopyright());

        // Traced: album 5 is granted once and then answered from cache (1 request), while the
        // refusal for album 6 is asked twice (2 requests), for 3 in all.
        assertEquals(3, forms.size());
    }

    @Test
    public void specialResourceTypesAskByTypeWithoutAlbum() {
        body = verdict(true);
        // The test expects this ResId to be asked by type alone, with no album id in the form.
        copyright.hasCopyright(new ResId(100003, 123));

        assertTrue(forms.get(0).contains("\"type\":3"));
        assertFalse(forms.get(0).contains("albumId"));
    }

    @Test
    public void setIsRefusedWhenAnyMemberIsRefused() {
        body = verdict(false);
        // Two members with a refusing server give a refused result after a single request.
        CopyrightService.CheckResult result = copyright.hasCopyright(Set.of(new ResId(100001, 1), new ResId(100001, 2)));

        assertFalse(result.getHasCopyright());
        assertEquals(1, forms.size());
    }

    @Test
    public void unreachableCheckDoesNotBlock() {
        status = 500;
        body = "{}";

        // A 500 reply counts as granted, so a failed check does not block playback.
        assertTrue(copyright.hasCopyright(new ResId(100001, 8)).getHasCopyright());
    }
}
