/*
 * Tests the book download manager singleton against an in-process HTTP server. The server's
 * handler holds each request on a latch, so a test can pause a download while its request is still
 * open and then release it. setUp points the shared download folder at a fresh temporary
 * directory, initialises the manager with the Robolectric application and registers on the default
 * EventBus, so every posted PRDownloadInfo is collected in `posted`. Tests either read those
 * events or poll the manager's state through waitFor, which runs the main looper between checks.
 * Paths ending in .zip get an in-memory archive; all other paths get the raw PDF bytes.
 */
package com.velvalix.frame.diandu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.PRDownloadInfo;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.data.AudioCache;
import com.velvalix.frame.diandu.utils.BookFileUtils;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * J115: book download through PRDownloaderManager from a local server, with pause and resume; a
 * packed book is unpacked into the download folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PRDownloaderManagerTest {

    /**
     * Served as-is for plain book paths and packed inside the zip for .zip paths, so tests compare
     * each downloaded or unpacked file with it byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4 book body".getBytes();

    private HttpServer server;
    private String base;
    /**
     * The first request to reach the handler counts this down, so a test knows the download is in
     * flight before it pauses it. The field is an instance field, so each test starts with a fresh
     * count of one.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * Holds every response until it is counted down, and the handler replies anyway once its 10 s
     * wait ends.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Synchronized because EventBus may deliver from a thread other than the one the test reads
     * on.
     */
    private final List<PRDownloadInfo> posted = Collections.synchronizedList(new ArrayList<PRDownloadInfo>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.countDown();
            try {
                // The wait result is ignored, so a gate that is never opened only delays the reply
                // by 10 s instead of dropping it.
                gate.await(10, TimeUnit.SECONDS);
                // Any failure while replying is swallowed, and the finally block still closes the
                // exchange so the client is not left waiting.
                LocalWebServer.reply(exchange, 200, exchange.getRequestURI().getPath().endsWith(".zip") ? zip("pz/pz.pdf") : PDF);
            } catch (Exception ignored) {
            } finally {
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The download folder is a static setting, so a new temporary directory per test keeps
        // files written by one test from being found by the next.
        AppConfig.downloadDir = Files.createTempDirectory("books").toFile().getPath();
        PRDownloaderManager.getInstance().init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Opening the gate releases any handler thread still waiting, so the server is not stopped
        // with a request held for the full 10 s.
        gate.countDown();
        server.stop(0);
    }

    @Subscribe
    public void onDownload(PRDownloadInfo info) {
        posted.add(info);
    }

    @Test
    public void pausedDownloadResumesAndFinishes() throws Exception {
        BookList.TextbooksBean book = book("pr1", base + "/books/pr1.pdf");
        PRDownloaderManager manager = PRDownloaderManager.getInstance();
        manager.download(book);
        // The test expects the PREPARE event to be posted synchronously by download(), before
        // anything is fetched.
        assertEquals(PRDownloadInfo.STATE_PREPARE, posted.get(0).state);
        assertTrue(requested.await(10, TimeUnit.SECONDS));

        // The pause lands while the server is still holding the request, and the state is read
        // back from the manager, not from events.
        manager.pauseDownloadOfBookID("pr1");
        assertEquals(PRDownloadInfo.STATE_PAUSE, manager.getDownloadBookState("pr1"));

        // The gate opens before the resume, so the resumed request is answered at once.
        gate.countDown();
        manager.continueDownloadOfBookID("pr1");
        waitFor(() -> manager.getDownloadBookState("pr1") == PRDownloadInfo.STATE_FINISH);

        // The expected location is the book id plus ".pdf" in the download folder, for example
        // pr1.pdf.
        File file = new File(AppConfig.downloadDir, "pr1.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertTrue(manager.isDownloaded(book));
        // Only the most recent event is checked, and it must carry the finished file's path.
        assertEquals(file.getPath(), posted.get(posted.size() - 1).filePath);
    }

    @Test
    public void unknownBookIdIsReportedAsFailed() {
        PRDownloaderManager.getInstance().download("nobody-knows");
        // With no record for the id, the test expects exactly one event, carrying that id and the
        // ERROR state.
        assertEquals(1, posted.size());
        assertEquals("nobody-knows", posted.get(0).bookId);
        assertEquals(PRDownloadInfo.STATE_ERROR, posted.get(0).state);
    }

    @Test
    public void updateIsSeenWhenModifyTimeOrVersionGrows() {
        BookList.TextbooksBean saved = book("pr2", base + "/books/pr2.pdf");
        saved.modify_time = "100";
        saved.version = "2";
        // Records pr2 as finished with modify_time "100" and version "2", the baseline each copy
        // below is compared with.
        AudioCache.getInstance().putBook(saved, PRDownloadInfo.STATE_FINISH);
        PRDownloaderManager manager = PRDownloaderManager.getInstance();

        // Same time and version gives no update, and a higher version gives one. A modify_time
        // that is not a number is expected to report no update even with version "9".
        assertFalse(manager.hasUpdate(copy(saved, "100", "2")));
        assertTrue(manager.hasUpdate(copy(saved, "100", "3")));
        assertFalse(manager.hasUpdate(copy(saved, "not-a-time", "9")));
    }

    @Test
    public void packedBookIsUnpackedWhereTheReaderFindsIt() throws Exception {
        // Nothing in this test pauses, so the gate opens before the download starts.
        gate.countDown();
        PRDownloaderManager manager = PRDownloaderManager.getInstance();
        manager.download(book("pz", base + "/books/pz.zip"));
        waitFor(() -> manager.getDownloadBookState("pz") == PRDownloadInfo.STATE_FINISH);

        // findBookPdf has to find the pz/pz.pdf entry unpacked inside the download folder.
        assertArrayEquals(PDF, Files.readAllBytes(BookFileUtils.findBookPdf("pz").toPath()));
    }

    /** A zip holding the book's PDF under the entry name. */
    private static byte[] zip(String entry) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed by try-with-resources before toByteArray, so the finished archive,
        // with its central directory, is what gets returned.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(PDF);
        }
        return bytes.toByteArray();
    }

    private static BookList.TextbooksBean book(String id, String url) {
        BookList.TextbooksBean book = new BookList.TextbooksBean();
        book.book_id = id;
        book.download_url = url;
        return book;
    }

    private static BookList.TextbooksBean copy(BookList.TextbooksBean saved, String time, String version) {
        // The copy keeps the saved id and URL and changes only the two fields hasUpdate compares.
        BookList.TextbooksBean book = book(saved.book_id, saved.download_url);
        book.modify_time = time;
        book.version = version;
        return book;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 checks 20 ms apart, about 10 s in all. Each round idles the main looper, so
        // callbacks posted to it can run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition met on the last sleep still passes.
        assertTrue("timed out", done.call());
    }
}
