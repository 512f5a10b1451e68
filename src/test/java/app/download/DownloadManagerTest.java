/*
 * Drives DownloadManager's resumable tasks against a local HttpServer, whose answers each case
 * shapes through volatile flags: the body, its ETag, an error status, a one-time cut of a
 * whole-body reply, and whether a Range without If-Range is ignored. The server records each
 * request's Range and If-Range headers, so the cases can assert which requests a resume sends.
 * download runs a task and pumps the Robolectric main looper until a listener callback reports
 * completion or failure.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.CoroutineScopeKt;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** J130: resumable download (Range / If-Range with ETag) against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    private HttpServer server;
    /**
     * Written on the server thread and read by the test, hence a thread-safe list. Each entry is
     * "Range|If-Range", with "null" for a missing header.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile byte[] content = bytes(20000, 1);
    private volatile String etag = "\"v1\"";
    private volatile boolean cutNextFullBody;
    private volatile boolean ignoreRangeWithoutIfRange;
    private volatile int status = 200;
    private String url;
    private File target;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", this::serve);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
        Application app = RuntimeEnvironment.getApplication();
        target = new File(app.getFilesDir(), "dl/file.bin");
        DownloadManager.INSTANCE.init(app, null, false);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        String ifRange = ex.getRequestHeaders().getFirst("If-Range");
        requests.add(range + "|" + ifRange);
        ex.getResponseHeaders().add("ETag", etag);
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        if (status != 200) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] body = content;
        // A range is honoured when If-Range is absent (unless ignoreRangeWithoutIfRange is set) or
        // equals the current ETag. A stale If-Range gets the whole body with 200.
        boolean partial = range != null && (ifRange == null ? !ignoreRangeWithoutIfRange : ifRange.equals(etag));
        // Assumes the open-ended form "bytes=N-": for "bytes=10000-" the text between index 6 and
        // the trailing dash is 10000.
        int from = partial ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (partial) {
            ex.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        // The declared length is what remains after the offset, e.g. 10000 when starting from byte
        // 10000 of 20000.
        ex.sendResponseHeaders(partial ? 206 : 200, body.length - from);
        OutputStream out = ex.getResponseBody();
        // Only a whole-body reply is cut, and only once: half the body is sent, then the handler
        // throws so the connection drops mid-body.
        if (!partial && cutNextFullBody) {
            cutNextFullBody = false;
            out.write(body, 0, body.length / 2);
            out.flush();
            throw new IOException("connection cut"); // the server drops the connection mid-body
        }
        out.write(body, from, body.length - from);
        out.close();
    }

    /** Runs one task as the app does (MainScope, resumable) and pumps the main looper until it ends. */
    private Outcome download() throws InterruptedException {
        Outcome outcome = new Outcome();
        CoroutineDownloadTask task = DownloadManager.INSTANCE.createTask(
                CoroutineScopeKt.MainScope(), url, target, outcome);
        task.start(true);
        long deadline = System.currentTimeMillis() + 20000;
        // Tasks run in MainScope, so their work and callbacks advance only while the main looper
        // is idled. The 20 second deadline keeps a hung task from blocking the test.
        while (outcome.completed == null && outcome.failure == null
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        outcome.state = task.getState();
        return outcome;
    }

    @Test
    public void interruptedDownloadResumesWithRangeFromThePartialFile() throws Exception {
        cutNextFullBody = true;
        Outcome first = download();
        assertNotNull(first.failure);
        assertEquals(TaskState.Failed, first.state);
        // The first run must leave a partial file, strictly between empty and complete, for the
        // resume to use.
        long partial = target.length();
        assertTrue("partial " + partial, partial > 0 && partial < content.length);

        requests.clear();
        Outcome second = download();

        assertNull(second.failure);
        assertEquals(target, second.completed);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        // probe with the stored ETag, then only the missing bytes
        assertEquals("bytes=0-|\"v1\"", requests.get(0));
        // For example, with 10000 of the 20000 bytes on disk, the second request asks for
        // "bytes=10000-" without If-Range.
        assertEquals("bytes=" + partial + "-|null", requests.get(1));
        assertEquals(2, requests.size());
        assertEquals(100.0, second.lastPercent, 0.0);
        assertEquals(TaskState.Succeed, second.state);
    }

    @Test
    public void changedEtagRestartsFromTheBeginning() throws Exception {
        cutNextFullBody = true;
        download();
        // New content and a new ETag make the stored validator stale, so the If-Range probe gets a
        // 200 and the last request carries neither header.
        content = bytes(15000, 7);
        etag = "\"v2\"";

        requests.clear();
        Outcome second = download();

        assertEquals(target, second.completed);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals("bytes=0-|\"v1\"", requests.get(0));
        assertEquals("null|null", requests.get(requests.size() - 1));
    }

    /** A server that answers the resume's range with the whole file (200): the file is that file. */
    @Test
    public void wholeFileAnswerToTheRangeReplacesThePartialFile() throws Exception {
        cutNextFullBody = true;
        download();
        // From now on a plain Range request gets the whole file with 200, which must replace the
        // partial file rather than be appended to it.
        ignoreRangeWithoutIfRange = true;

        Outcome second = download();

        assertEquals(target, second.completed);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void completeFileIsNotFetchedAgain() throws Exception {
        assertNotNull(download().completed);
        requests.clear();

        Outcome again = download();

        assertEquals(target, again.completed);
        assertEquals(1, requests.size()); // only the If-Range probe
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void errorStatusReportsFailure() throws Exception {
        // Every request now gets headers only, with no body.
        status = 404;

        Outcome outcome = download();

        assertNull(outcome.completed);
        assertEquals("response code not is 2xx", outcome.failure.getMessage());
        assertEquals(TaskState.Failed, outcome.state);
    }

    /**
     * The servers' stand-in's file (the textbook PDF): a download cut short (half of it on disk, its
     * validators kept) resumes with a range the stand-in answers 206.
     */
    @Test
    public void standInFileCutShortResumesWithARange() throws Exception {
        StandInServer.start();
        url = "http://textbook.service.example/static/textbook/book/1301.pdf";
        assertEquals(target, download().completed);
        byte[] whole = Files.readAllBytes(target.toPath());
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(target, "rw")) {
            // Cuts the finished file to half its length, so the next run has to resume from the
            // middle.
            file.setLength(whole.length / 2);
        }
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = com.ximalaya.ting.kid.fragment.ScreenFixture.teeSystemOut();
        Outcome second;
        try {
            second = download();
        } finally {
            // Restores System.out in finally, so a failed download does not leave output captured
            // for later tests.
            System.setOut(out);
        }
        assertEquals(target, second.completed);
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
        assertTrue(log.toString(), log.toString().contains("/static/textbook/book/1301.pdf -> 206"));
        assertTrue(log.toString(), !log.toString().contains("/static/textbook/book/1301.pdf -> 200"));
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Byte i is i*31+seed truncated to 8 bits, e.g. i=1 and seed=1 give 32. Different
            // seeds give different content for the changed-ETag case.
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    private static class Outcome extends DownloadListenerAdapter {
        /**
         * Set by listener callbacks and polled by the test's loop, hence volatile. state is
         * written only by the test thread.
         */
        volatile File completed;
        volatile Throwable failure;
        volatile double lastPercent;
        TaskState state;

        @Override
        public void onComplete(File file) {
            completed = file;
        }

        @Override
        public void onFailure(Throwable throwable) {
            failure = throwable;
        }

        @Override
        public void onProgress(DownloadProgress progress) {
            lastPercent = progress.percent();
        }
    }
}
