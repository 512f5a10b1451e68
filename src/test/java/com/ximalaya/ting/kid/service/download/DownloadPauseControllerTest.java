/*
 * Sets up one download that stays running. A local HTTP server announces 2000 bytes, sends 1000,
 * and holds the rest until the release latch opens or ten seconds pass. The track is saved to the
 * download store with its URL pointing at that server, the service is told to start it, and the
 * test waits for state 0. The tests then send a connectivity broadcast and check that the state
 * becomes 3 under mobile data, or stays 0 and completes once mobile data is allowed.
 */
package com.ximalaya.ting.kid.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.download.DownloadDbManager;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.download.callback.DownloadTrackServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J66 Mobile-data & free-flow: the DownloadPauseController the app starts pauses a running
 * download when the network turns out to be mobile data (Robolectric's), unless mobile data is
 * allowed. The track is served slowly from 127.0.0.1 so it is still running.
 */
public class DownloadPauseControllerTest extends ScreenFixture {

    private static final long TRACK = 9301;

    /**
     * Opened to let the server send the second half; tearDown also opens it, so the handler thread
     * ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private DownloadTrackService service;

    @Before
    public void haveRunningDownload() throws Exception {
        // Port 0 makes the server pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/9301.m4a", exchange -> {
            // The response declares 2000 bytes, so after the first 1000 the client keeps waiting,
            // and the download stays running.
            exchange.sendResponseHeaders(200, 2000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                // The wait is bounded, so the handler thread cannot block for good if no test
                // opens the latch.
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[1000]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        TingApplication app = TingApplication.getInstance();
        DownloadTrack track = new DownloadTrack();
        track.setTrackId(TRACK);
        track.setAlbumId(801);
        track.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/audio/9301.m4a");
        track.setDownloadState(3);
        List<DownloadTask> tracks = new ArrayList<>();
        tracks.add(track);
        DownloadDbManager store = new DownloadDbManager(app, TingApplication.getDbLooper());
        store.saveTracks(tracks);
        // Saving runs on the database looper, so the test waits until the store holds the track.
        assertTrue(await(() -> store.getAllTracks().size() == 1));
        // The next start's download service reads what the store holds.
        new DownloadTrackServiceImpl(app, null, TingApplication.getDbLooper());
        service = app.getServiceManager().getDownloadTrackService();
        assertTrue(await(() -> service.queryTracks(16).size() == 1));
        service.startDownloadTrack(801, TRACK);
        // Starting is asynchronous; state 0 is what both tests expect while the download runs.
        assertTrue(await(() -> service.queryDownloadTrack(TRACK).getDownloadState() == 0));
    }

    @After
    public void dropDownloads() {
        // Releasing first lets the held response end before the tracks are deleted.
        release.countDown();
        // The config service is one per process and outlives this test's app.
        ConfigService.getInstance().setAllowMobileData(false);
        service.delDownloadTracks(new ArrayList<>(service.queryTracks(17)));
        service.clearCallback();
    }

    @Test
    public void mobileDataPausesTheRunningDownload() {
        TingApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(await(() -> service.queryDownloadTrack(TRACK).getDownloadState() == 3));
        // queryTracks(1) is the list the other test sees fill once the download completes, so here
        // it must stay empty.
        assertTrue(service.queryTracks(1).isEmpty());
    }

    @Test
    public void allowedMobileDataLetsTheDownloadFinish() {
        ConfigService.getInstance().setAllowMobileData(true);
        TingApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second of idling gives the controller time to act, so the unchanged state shows that
        // it chose not to pause.
        idleOneSecond();
        assertEquals(0, service.queryDownloadTrack(TRACK).getDownloadState());

        // The server sends the remaining 1000 bytes, so the download can complete.
        release.countDown();

        assertTrue(await(() -> service.queryTracks(1).size() == 1));
    }
}
