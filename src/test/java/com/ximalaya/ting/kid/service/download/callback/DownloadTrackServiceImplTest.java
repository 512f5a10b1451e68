/*
 * Seeds the app's download store with two downloads in state 3. A loopback HttpServer answers one
 * track's URL with a 6000-byte body and the other's with a 404. The test then builds the download
 * service that reads the store and checks what startDownloadTrack does for each, and for a track
 * id the store lacks. The @Before method must finish both awaits before any test runs, because the
 * service sees the tracks only once the store has saved them. The @After method deletes what
 * queryTracks(17) returns and drops callbacks, so the next test's store starts empty.
 */
package com.ximalaya.ting.kid.service.download.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.download.DownloadDbManager;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J90 Download service: the download service the app creates at start (with its
 * DownloadEnvironment and store) finishes a returning user's paused track from the URL the track
 * carries, served here on 127.0.0.1; a refused or unpreparable track is reported as such.
 */
public class DownloadTrackServiceImplTest extends ScreenFixture {

    private static final long ALBUM = 601;
    private static final long TRACK = 9101;

    private final byte[] body = new byte[6000];
    private DownloadTrackService service;

    @Before
    public void havePausedDownload() throws Exception {
        // Fills the body with a repeating pattern so the saved file can be compared byte for byte;
        // for example, i = 40 gives (byte) 280, which is 24.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port; urlOf reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/9101.m4a", exchange -> {
            LocalWebServer.reply(exchange, 200, body);
        });
        server.createContext("/audio/gone.m4a", exchange -> {
            // Length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();

        TingApplication app = TingApplication.getInstance();
        DownloadTrack track = new DownloadTrack();
        track.setTrackId(TRACK);
        track.setAlbumId(ALBUM);
        track.setTitle("Paused track");
        track.setDownloadUrl(urlOf(TRACK));
        track.setContentLength(body.length);
        // Both tracks are saved in state 3, and the tests compare later states with it.
        track.setDownloadState(3);
        DownloadTrack gone = new DownloadTrack();
        gone.setTrackId(TRACK + 1);
        gone.setAlbumId(ALBUM);
        gone.setDownloadUrl(urlOf(-1));
        gone.setDownloadState(3);
        List<DownloadTask> tracks = new ArrayList<>();
        tracks.add(track);
        tracks.add(gone);
        DownloadDbManager store = new DownloadDbManager(app, TingApplication.getDbLooper());
        store.saveTracks(tracks);
        assertTrue(await(() -> store.getAllTracks().size() == 2));
        // The next start's download service reads what the store holds.
        new DownloadTrackServiceImpl(app, null, TingApplication.getDbLooper());
        service = app.getServiceManager().getDownloadTrackService();
        // Waiting here keeps any test from starting before the service holds both seeded tracks.
        assertTrue(await(() -> service.queryTracks(16).size() == 2));
    }

    private String urlOf(long track) {
        return "http://127.0.0.1:" + server.getAddress().getPort()
                + (track < 0 ? "/audio/gone.m4a" : "/audio/" + track + ".m4a");
    }

    /**
     * The download manager is one per process and outlives this test's app; its tasks and
     * environment go as the app drops them, so the next test's app starts afresh.
     */
    @After
    public void dropDownloads() {
        // A new list is passed, so the deletion does not walk the list the query returned.
        service.delDownloadTracks(new ArrayList<>(service.queryTracks(17)));
        service.clearCallback();
    }

    @Test
    public void pausedTrackResumesAndFinishesIntoTheDownloadFolder() throws Exception {
        assertTrue(service.queryTracks(1).isEmpty());

        service.startDownloadTrack(ALBUM, TRACK);

        // The download runs asynchronously, so the query with 1 gains the track only after the
        // bytes are saved.
        assertTrue(await(() -> service.queryTracks(1).size() == 1));
        DownloadTrack done = service.queryDownloadTrack(TRACK);
        assertEquals(2, done.getDownloadState());
        // The count under 16 falls from 2 to 1 once the track has moved to state 2.
        assertEquals(1, service.queryTracks(16).size());
        File file = new File(done.getSavedFileToSdcardPath());
        assertTrue(file.getName(), file.getName().endsWith(".m4a"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The finished track is in the app's store for the next start.
        DownloadDbManager store = new DownloadDbManager(TingApplication.getInstance(), TingApplication.getDbLooper());
        assertTrue(await(() -> store.getAllTracks().stream().anyMatch(t ->
                ((DownloadTrack) t).getTrackId() == TRACK && t.getDownloadState() == 2)));
    }

    @Test
    public void trackTheServerRefusesStaysUnfinishedAndPaused() {
        service.startDownloadTrack(ALBUM, TRACK + 1);

        // After the 404 the track stays in its seeded state 3 instead of moving on.
        assertTrue(await(() -> service.queryDownloadTrack(TRACK + 1).getDownloadState() == 3));
        assertTrue(service.queryTracks(1).isEmpty());
        assertEquals(2, service.queryTracks(ALBUM, 16).size());
        assertFalse(new File(service.queryDownloadTrack(TRACK + 1).getSavedFileToSdcardPath()).exists());
    }

    @Test
    public void trackNeverQueuedReportsAPrepareErrorWhenItsInfoCannotBeHad() {
        // A one-element array lets the anonymous listener record the id, since captured locals
        // must be effectively final.
        long[] failed = {0};
        service.registerDownloadCallback(new DownloadTaskListener() {
            @Override
            public void onPrepareError(long trackId) {
                failed[0] = trackId;
            }
        });

        service.startDownloadTrack(ALBUM, 9999);

        assertTrue(await(() -> failed[0] == 9999));
        // The unknown id adds nothing, and the store still holds the two seeded tracks.
        assertEquals(2, service.queryTracks(17).size());
    }
}
