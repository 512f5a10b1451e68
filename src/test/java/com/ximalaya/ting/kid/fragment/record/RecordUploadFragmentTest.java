/*
 * Checks that a recorded take whose audio upload succeeds but whose publishing fails stays a
 * draft, and that retrying it from the drafts page sends no further upload requests. Setup
 * restores a signed-in user, grants privacy, starts the app and then runs a loopback HttpServer
 * that records every request path and answers with canned JSON. The uploader's request callback
 * signs each request and then points it at that server. take() writes a small audio file and hands
 * a FollowTrack to the uploader before the test opens the drafts page and taps re-upload.
 */
package com.ximalaya.ting.kid.fragment.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miroria.pad.tingkid.R;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.startup.RequestSigningInterceptor;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

/**
 * J82 Upload &amp; drafts: a take's audio goes to a local upload server (reached through the
 * uploader's request callback); publishing it goes through the content service built at the app's
 * start, which stays offline, so the take stays a draft the user can upload again.
 */
public class RecordUploadFragmentTest extends ScreenFixture {

    /**
     * Every path the local server receives; a CopyOnWriteArrayList because server threads append
     * while the test thread reads, and its size before the retry is compared after it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** A returning signed-in user who agreed to privacy, which sets up the app's uploads. */
    @Before
    @Override
    public void startMain() throws Exception {
        // Account and child are restored before super.startMain so the app starts as a returning,
        // signed-in user.
        restoreSignedInAccount(savedAccount(5_200_082L), new Child().setId(82L).setName("Kiki"));
        PrivacyService.INSTANCE.grantPrivacy();
        super.startMain();
        // The uploader singleton appears only during start-up; without this wait take() would
        // dereference null.
        assertTrue(await(() -> FollowTrackUploader.getInstance() != null));
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" catches every path, and the prefix picks the answer: token requests
        // get a token, mkblk gets a block context, and anything else gets the final reply whose
        // fileId 77 the test later reads back as the upload id.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            LocalWebServer.reply(exchange, 200, path.startsWith("/clamper-token/") ? "{\"ret\":0,\"token\":\"tk\"}"
                    : path.startsWith("/clamper-server/mkblk/") ? "{\"ctx\":\"c0\",\"md5\":\"4ae71336e44bf9bf79d2752e234818a5\"}"
                    : "{\"ret\":0,\"fileUrl\":\"http://files/a.aac\",\"callbackData\":{\"fileId\":77}}");
        });
        server.start();
        // The real port is read only after start, since 0 was requested.
        int port = server.getAddress().getPort();
        // Signs first, then swaps only scheme, host and port, so the signed path and query reach
        // the local server unchanged.
        UploadManager.getInstance(main).setUploaderCallback(builder -> {
            HttpUrl url = RequestSigningInterceptor.INSTANCE.intercept(builder).build().url();
            return builder.url(url.newBuilder().scheme("http").host("127.0.0.1").port(port).build());
        });
    }

    /** A finished take (16 zero bytes), handed over as the recording page does. */
    private FollowTrack take() throws Exception {
        // 16 zero bytes in the cache dir; the track's upload items are built from this path before
        // the uploader gets it.
        File file = new File(main.getCacheDir(), "take.aac");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        FollowTrack track = new FollowTrack();
        track.setReadTitle("my reading");
        track.setPath(file.getPath());
        track.initUploadItems();
        FollowTrackUploader.getInstance().addTrack(track);
        return track;
    }

    @Test
    public void uploadedTakeThatCannotBePublishedIsRetriedWithoutUploadingAgain() throws Exception {
        FollowTrack track = take();
        Navigator.openRecordUpload(main.getTopFragment());
        RecordUploadFragment drafts = awaitTop(RecordUploadFragment.class);
        // Waits for upload state 2, failing with the list of requests seen so far.
        assertTrue(requests.toString(), await(() -> track.getUploadState() == 2));
        assertEquals(77, track.getUploadId());
        assertEquals(View.GONE, drafts.requireView().findViewById(R.id.empty_view).getVisibility());
        assertTrue(texts(drafts.requireView()).toString(), texts(drafts.requireView()).contains("my reading"));
        // Snapshot of requests after the first upload, used to prove the retry uploads nothing.
        int uploadRequests = requests.size();

        // The row shows the failed upload once the page has handled it on the main thread.
        View list = drafts.requireView().findViewById(R.id.recycler_view);
        assertTrue(await(() -> list.findViewById(R.id.tv_re_upload).getVisibility() == View.VISIBLE));
        View again = list.findViewById(R.id.tv_re_upload);
        List<String> events = new CopyOnWriteArrayList<>();
        // Registered only now, so events hold only what the retry produces.
        FollowTrackUploader.getInstance().addListener(new ItemListener() {
            @Override
            public void onItemStatus(IToUploadObject item, int status) {
                events.add("status " + status);
            }

            @Override
            public void onItemSucceeded(IToUploadObject item) {
                events.add("published");
            }

            @Override
            public void onItemError(IToUploadObject item, String error) {
                events.add("failed");
            }
        });
        again.performClick();

        assertTrue(events.toString(), await(() -> events.contains("failed")));
        // Exactly one status callback (100) and then the failure, with no "published" in between.
        assertEquals("[status 100, failed]", events.toString());
        assertEquals(2, track.getUploadState());
        // An unchanged request count shows the retry skipped the audio upload.
        assertEquals(requests.toString(), uploadRequests, requests.size());
        // The track is still held by the uploader, so it remains a draft.
        assertTrue(FollowTrackUploader.getInstance().getTracks().contains(track));
    }
}
