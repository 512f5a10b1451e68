/*
 * Runs download tasks against a local HTTP server that returns one in-memory zip, holding
 * page1.txt, for any path ending in .zip, and 404 for every other path. Each task's listener
 * appends one string per callback to events. waitFor spins the main looper until an expected event
 * appears, so the tests can assert on event order and on files extracted into a temp directory.
 * DownloadEngine is initialised with the application before any task starts.
 */
package com.velvalix.frame.pepbook.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import lib.download.engine.core.DownloadEngine;
import lib.download.engine.core.DownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J115: pepbook package download (SingleTask, GroupTask) from a local server, then unzip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PepBookDownloadTaskTest {

    private HttpServer server;
    private String base;
    private File dir;
    /**
     * Synchronized because listener callbacks may run off the test thread while the test reads the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Built once per test; the handler serves these same bytes for every .zip path.
        final byte[] zip = zip("page1.txt", "hello page");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".zip")) {
                LocalWebServer.reply(exchange, 200, zip);
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A fresh temp directory per test keeps file checks from seeing earlier downloads.
        dir = Files.createTempDirectory("pepbook").toFile();
        DownloadEngine.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void singleTaskDownloadsThenUnzipsThePackage() throws Exception {
        // Arguments are id, URL, target folder and file name; the id is what each event string
        // ends with.
        DownloadInfo info = new DownloadInfo("bk1", base + "/bk1.zip", dir.getPath(), "bk1.zip");
        new SingleTask(info, new Recorder()).start();

        waitFor(() -> events.contains("unzipFinish bk1"));
        // The archive's single entry is extracted straight into the download folder as page1.txt.
        assertEquals("hello page", new String(Files.readAllBytes(new File(dir, "page1.txt").toPath()), StandardCharsets.UTF_8));
        // The download is reported finished before the archive is unpacked.
        assertTrue(events.indexOf("finish bk1") < events.indexOf("unzipStart bk1"));
    }

    @Test
    public void singleTaskReportsServerErrorAndUnzipsNothing() throws Exception {
        // The path does not end in .zip, so the server answers 404.
        DownloadInfo info = new DownloadInfo("bk2", base + "/missing.bin", dir.getPath(), "bk2.zip");
        new SingleTask(info, new Recorder()).start();

        // The error message carries the status, as "HTTP 404".
        waitFor(() -> events.contains("error bk2 HTTP 404"));
        assertFalse(events.contains("unzipStart bk2"));
        // After the failure no bk2.zip is left in the folder.
        assertFalse(new File(dir, "bk2.zip").exists());
    }

    @Test
    public void groupTaskSkipsFailedItemAndFinishesTheGroup() throws Exception {
        // The first item gets its own subfolder, so its extracted page can be checked apart from
        // the second item.
        File first = new File(dir, "a");
        List<DownloadInfo> items = Arrays.asList(
                new DownloadInfo("g-a", base + "/a.zip", first.getPath(), "a.zip"),
                new DownloadInfo("g-b", base + "/b.missing", dir.getPath(), "b.zip"));
        new GroupTask(new GroupDownloadInfo("group1", items), new GroupRecorder()).start();

        // Also waits for the extracted file, so the final list is complete before it is compared.
        waitFor(() -> events.contains("finish group1") && new File(first, "page1.txt").exists());
        // The list holds exactly these three entries: the group listener reports no per-item
        // finish or unzip for g-a, and g-b's 404 does not stop the group from finishing.
        assertEquals(Arrays.asList("start group1", "error group1 HTTP 404", "finish group1"), events);
    }

    /**
     * Closing the ZipOutputStream in try-with-resources writes the archive's end records before
     * the bytes are taken.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds, idling the main looper each round so
        // posted callbacks run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle lets callbacks posted in the final round run before the condition is
        // checked once more.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.call());
    }

    private class Recorder implements DownloadListener {
        @Override public void onWait(String id) { }
        @Override public void onStart(String id, long start, long totalLen, float progress) { events.add("start " + id); }
        @Override public void onProgress(String id, float progress, String speed) { }
        @Override public void onFinish(String id) { events.add("finish " + id); }
        @Override public void onError(String id, String msg) { events.add("error " + id + " " + msg); }
        /**
         * Returning false leaves the unzip to the task; the first test shows it then extracts the
         * archive itself.
         */
        @Override public boolean canInterceptZip(String path, String md5, String folder) { return false; }
        @Override public void onUnzipStart(String id) { events.add("unzipStart " + id); }
        @Override public void onUnzipFinish(String id) { events.add("unzipFinish " + id); }
    }

    private class GroupRecorder extends Recorder implements GroupTask.GroupDownloadListener {
        @Override public boolean modifyUrl(DownloadInfo sub, GroupTask task) { return false; }
    }
}
