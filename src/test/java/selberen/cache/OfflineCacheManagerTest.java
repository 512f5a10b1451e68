/*
 * Runs the offline cache manager end to end against an HttpServer on a free loopback port, which
 * is started anew before each test. serve() answers each request from the files map, gives 404 for
 * unknown paths, and records each path in requests; serveConfig fills that map with package zips
 * and the JSON config that lists them. ServerNet reads the config synchronously and passes package
 * files to DownloadManager, whose listener sets downloaded. Four of the five tests call
 * refreshOfflineConfig, then await() a result on disk or in requests while the main looper is
 * idled, and then assert.
 */
package selberen.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galtefen.android.selberen.bean.CacheFile;
import com.galtefen.android.selberen.bean.ConfigFail;
import com.galtefen.android.selberen.bean.ConfigOk;
import com.galtefen.android.selberen.bean.DownloadFail;
import com.galtefen.android.selberen.bean.DownloadOk;
import com.galtefen.android.selberen.bean.OffLineResponse;
import com.galtefen.android.selberen.bean.Result;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.DownloadListenerAdapter;
import app.download.DownloadManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * J146: offline config from a local server, package download (through app.download) and header
 * check, unzip, lookup and cleaning of old package folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineCacheManagerTest {

    /**
     * Page URL that every package from serveConfig lists as its one file, so after an unpack a
     * lookup resolves it to that package's index.html.
     */
    private static final String PAGE = "https://h5.example/story/index.html";

    private HttpServer server;
    /**
     * serve() writes to it on the server's thread and the tests read it on theirs, hence a
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Maps a path to its response body; serveConfig fills it before refreshOfflineConfig runs, and
     * a path missing here gets a 404.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private String base;
    private volatile boolean downloaded;
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // The tests look for package folders, downloaded zips and offline.json under this folder.
        cacheDir = new File(app.getExternalCacheDir(), "selberen");
        // DownloadManager is set up before any refresh, since ServerNet passes every package
        // download to it.
        DownloadManager.INSTANCE.init(app, null, false);
        OfflineCacheManager.INSTANCE.init(app, new ServerNet(), false);
        OfflineCacheManager.INSTANCE.setEnable(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        byte[] body = files.get(path);
        // A length of -1 sends the 404 with no body; otherwise the body's exact length is
        // announced before it is written.
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /**
     * The OfflineNet the app plugs in (its NetImpl is not built yet) does the same: config from the
     * server, package files through DownloadManager tasks on MainScope.
     */
    private class ServerNet implements OfflineNet {
        @Override
        public void fetchConfig(Function1<? super Result, Unit> callback) {
            try {
                // Runs on the calling thread; a 404 makes getInputStream throw, and that is
                // reported as ConfigFail.
                HttpURLConnection c = (HttpURLConnection) new URL(base + "/config").openConnection();
                try (InputStream in = c.getInputStream()) {
                    String json = new String(readAll(in), StandardCharsets.UTF_8);
                    callback.invoke(new ConfigOk(new Gson().fromJson(json, OffLineResponse.class)));
                }
            } catch (IOException e) {
                callback.invoke(new ConfigFail(e));
            }
        }

        @Override
        public void downloadFile(String url, File file, Function1<? super Result, Unit> callback) {
            // MainScope dispatches on the main looper, so work the task posts there runs when
            // await() idles that looper.
            DownloadManager.INSTANCE.createTask(CoroutineScopeKt.MainScope(), url, file,
                    new DownloadListenerAdapter() {
                        @Override
                        public void onComplete(File f) {
                            // Set before the callback, so a test can see that the download
                            // finished even when the manager then discards the file.
                            downloaded = true;
                            callback.invoke(new DownloadOk(f));
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            callback.invoke(new DownloadFail(t));
                        }
                    }).start(true);
        }
    }

    /** A package zip. */
    private static byte[] zip(String text) throws IOException {
        // Holds a single index.html entry; every zip built here starts with the same four-byte
        // local file header, so header() gives one value for all of them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The package's hash as the header check reads it: the file's first 4 bytes in hex. */
    private static String header(byte[] b) {
        // Formatter prints a negative byte as its unsigned value, so each byte becomes exactly two
        // uppercase hex digits and the result has eight characters.
        return String.format("%02X%02X%02X%02X", b[0], b[1], b[2], b[3]);
    }

    /** Serves a config listing one "story" package per (version, hash, zip) triple. */
    private void serveConfig(Object... packages) {
        StringBuilder json = new StringBuilder("{\"appName\":\"kid\",\"packages\":[");
        // Arguments come in triples of version, hash and zip bytes: ("5", h, z5, "6", h, z6)
        // serves and lists /pkg/story-5.zip and /pkg/story-6.zip; a count that is not a multiple
        // of three throws.
        for (int i = 0; i < packages.length; i += 3) {
            String path = "/pkg/story-" + packages[i] + ".zip";
            files.put(path, (byte[]) packages[i + 2]);
            // The hash goes through Gson, so it is quoted and escaped as a JSON string; each entry
            // after the first is preceded by a comma.
            json.append(i == 0 ? "" : ",").append("{\"moduleName\":\"story\",\"appModuleStatus\":\"0\",")
                    .append("\"version\":\"").append(packages[i]).append("\",\"url\":\"").append(base).append(path)
                    .append("\",\"hash\":").append(new Gson().toJson(packages[i + 1]))
                    .append(",\"files\":[{\"url\":\"").append(PAGE)
                    .append("\",\"fileName\":\"index.html\",\"mimeType\":\"text/html\"}]}");
        }
        files.put("/config", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private File packageDir(String version, String hash) {
        return new File(cacheDir, "story-" + version + "-" + hash);
    }

    private File downloadedZip(String version) {
        // Where the package zip is expected to land during download: the URL's host and path under
        // the cache folder, without the port.
        return new File(cacheDir, "127.0.0.1/pkg/story-" + version + ".zip");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 15 seconds; the assertions that follow then report what did not
        // happen.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs whatever the download and the manager have posted to the main looper;
            // the sleep leaves time for the server and download threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void refreshDownloadsChecksAndUnpacksThePackage() throws Exception {
        byte[] pkg = zip("<html>story</html>");
        String hash = header(pkg);
        serveConfig("3", hash, pkg);

        OfflineCacheManager.INSTANCE.refreshOfflineConfig();
        File page = new File(packageDir("3", hash), "index.html");
        await(() -> page.exists() && !downloadedZip("3").exists());

        assertEquals("<html>story</html>", new String(java.nio.file.Files.readAllBytes(page.toPath()),
                StandardCharsets.UTF_8));
        assertFalse(downloadedZip("3").exists());
        assertTrue(new File(cacheDir, "offline.json").isFile());
        HashMap<String, CacheFile> map = OfflineCacheManager.INSTANCE.buildFileMap();
        // The test expects the lookup to ignore the query and the fragment of the requested URL.
        CacheFile found = OfflineCacheManager.INSTANCE.findCacheFile(map, PAGE + "?v=3#top");
        assertNotNull(found);
        assertEquals(page.getAbsolutePath(), found.getFileAbsolutePath());
        assertEquals("text/html", found.getMimeType());
    }

    @Test
    public void packageWhoseHeaderDoesNotMatchTheHashIsDropped() throws Exception {
        byte[] pkg = zip("<html>story</html>");
        // This hash never equals header(pkg), so the downloaded file has to fail the header check.
        serveConfig("4", "deadbeef", pkg);

        OfflineCacheManager.INSTANCE.refreshOfflineConfig();
        // No folder ever appears in this test, so completion is judged by the download flag and
        // the removal of the zip.
        await(() -> downloaded && !downloadedZip("4").exists());

        assertTrue(downloaded);
        assertFalse(downloadedZip("4").exists());
        assertFalse(packageDir("4", "deadbeef").exists());
        assertEquals(null, OfflineCacheManager.INSTANCE.findCacheFile(
                OfflineCacheManager.INSTANCE.buildFileMap(), PAGE));
    }

    @Test
    public void aThirdVersionRemovesTheOldestFolderAndKeepsTheNewOne() throws Exception {
        File v1 = new File(cacheDir, "story-1-a");
        File v2 = new File(cacheDir, "story-2-b");
        assertTrue(v1.mkdirs() && v2.mkdirs());
        long now = System.currentTimeMillis();
        // v1 is dated 200 seconds back and v2 100 seconds back, which makes v1 the oldest when v3
        // arrives.
        assertTrue(v1.setLastModified(now - 200_000) && v2.setLastModified(now - 100_000));
        byte[] pkg = zip("<html>v3</html>");
        String hash = header(pkg);
        serveConfig("3", hash, pkg);

        OfflineCacheManager.INSTANCE.refreshOfflineConfig();
        File v3 = packageDir("3", hash);
        // Changed from the lambda below; it records whether v3 existed at any poll. Since && binds
        // tighter than ||, the wait ends when v1 is gone, or when v3 has been seen and is gone
        // again.
        boolean[] sawV3 = {false};
        // done once the oldest folder goes, or once the new one has come and gone again
        await(() -> !v1.exists() || (sawV3[0] |= v3.exists()) && !v3.exists());

        assertFalse("oldest folder removed", v1.exists());
        assertTrue(v2.exists());
        assertTrue("new package kept", new File(v3, "index.html").exists());
    }

    @Test
    public void packageAlreadyUnpackedIsNotDownloadedAgain() throws Exception {
        byte[] pkg = zip("<html>story</html>");
        byte[] other = zip("<html>other</html>");
        // Both packages have the same header, so their folders differ only by version.
        serveConfig("5", header(pkg), pkg, "6", header(other), other);
        // Creating the folder for version 5 beforehand makes that version count as already
        // unpacked.
        assertTrue(packageDir("5", header(pkg)).mkdirs());

        OfflineCacheManager.INSTANCE.refreshOfflineConfig();
        // packages are gone through in order, so the second one's request follows the first's decision
        await(() -> requests.contains("/pkg/story-6.zip"));

        assertTrue(requests.contains("/pkg/story-6.zip"));
        assertFalse(requests.contains("/pkg/story-5.zip"));
    }

    @Test
    public void disabledCacheFetchesNothing() {
        // The hash and the one-byte body do not matter, since the test expects no request at all.
        serveConfig("3", "x", new byte[1]);
        OfflineCacheManager.INSTANCE.setEnable(false);

        OfflineCacheManager.INSTANCE.refreshOfflineConfig();

        assertTrue(requests.isEmpty());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
