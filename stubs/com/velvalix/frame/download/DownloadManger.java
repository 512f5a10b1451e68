/* Stand-in for the framework's small downloader: downloads each DownloadData over OkHttp into path/name,
   via a ".tmp" file that a later start or resume continues with a Range request. */
package com.velvalix.frame.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvalix.frame.download.callback.DownloadCallback;
import com.velvalix.frame.download.data.DownloadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads keyed by DownloadData id, at most three at a time. Callbacks run on the main thread.
 */
public class DownloadManger {

    private static final int MAX_PARALLEL = 3;
    private static final long PROGRESS_INTERVAL_MS = 300;

    private static volatile DownloadManger instance;

    private final Context context;
    private final Map<String, Entry> entries = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_PARALLEL, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "frame-download-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private DownloadManger(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static DownloadManger getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManger.class) {
                if (instance == null) {
                    instance = new DownloadManger(context);
                }
            }
        }
        return instance;
    }

    /** Starts (or restarts) the download for data's id with this callback. */
    public void start(DownloadData data, DownloadCallback callback) {
        if (data == null || TextUtils.isEmpty(data.getId())) {
            return;
        }
        Entry entry;
        synchronized (entries) {
            Entry old = entries.get(data.getId());
            if (old != null) {
                old.stop();
            }
            entry = new Entry(data, callback);
            entries.put(data.getId(), entry);
        }
        enqueue(entry);
    }

    public void pause(String id) {
        Entry entry;
        synchronized (entries) {
            entry = entries.get(id);
        }
        if (entry == null) {
            return;
        }
        entry.stop();
        final DownloadCallback cb = entry.callback;
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onPause();
                }
            });
        }
    }

    /** Continues a paused or failed download; false when the id is unknown. */
    public boolean resume(String id) {
        Entry fresh;
        synchronized (entries) {
            Entry old = entries.get(id);
            if (old == null) {
                return false;
            }
            if (old.active) {
                return true;
            }
            fresh = new Entry(old.data, old.callback);
            entries.put(id, fresh);
        }
        enqueue(fresh);
        return true;
    }

    /** Stops the download and deletes its partial file. */
    public void cancel(String id) {
        Entry entry;
        synchronized (entries) {
            entry = entries.get(id);
        }
        if (entry == null) {
            return;
        }
        entry.stop();
        entry.tempFile().delete();
        final DownloadCallback cb = entry.callback;
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onCancel();
                }
            });
        }
    }

    /** Forgets the id, stopping a running transfer without further callbacks. */
    public void destroy(String id) {
        Entry entry;
        synchronized (entries) {
            entry = entries.remove(id);
        }
        if (entry != null) {
            entry.stop();
            entry.callback = null;
        }
    }

    private void enqueue(final Entry entry) {
        entry.active = true;
        final DownloadCallback cb = entry.callback;
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (entry.callback != null) cb.onWait();
                }
            });
        }
        executor.execute(entry);
    }

    private static String fileName(DownloadData data) {
        if (!TextUtils.isEmpty(data.getName())) {
            return data.getName();
        }
        String last = data.getUrl() != null ? Uri.parse(data.getUrl()).getLastPathSegment() : null;
        return !TextUtils.isEmpty(last) ? last : data.getId();
    }

    private static String speed(long bytes, long millis) {
        if (millis <= 0) {
            return "0KB/s";
        }
        double kbPerSec = bytes * 1000.0 / millis / 1024.0;
        if (kbPerSec >= 1024) {
            return String.format(Locale.US, "%.1fMB/s", kbPerSec / 1024.0);
        }
        return String.format(Locale.US, "%.0fKB/s", kbPerSec);
    }

    private final class Entry implements Runnable {
        final DownloadData data;
        volatile DownloadCallback callback;
        volatile boolean active;
        volatile boolean stopped;
        volatile Call call;

        Entry(DownloadData data, DownloadCallback callback) {
            this.data = data;
            this.callback = callback;
        }

        File targetFile() {
            String dir = data.getPath();
            if (TextUtils.isEmpty(dir)) {
                dir = context != null ? context.getFilesDir().getPath() : System.getProperty("java.io.tmpdir");
            }
            return new File(dir, fileName(data));
        }

        File tempFile() {
            File target = targetFile();
            return new File(target.getParentFile(), target.getName() + ".tmp");
        }

        void stop() {
            stopped = true;
            active = false;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        private boolean current() {
            synchronized (entries) {
                return !stopped && entries.get(data.getId()) == this;
            }
        }

        @Override
        public void run() {
            if (!current()) {
                return;
            }
            try {
                transfer();
            } catch (Exception e) {
                if (current()) {
                    error(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        }

        private void transfer() throws IOException {
            if (TextUtils.isEmpty(data.getUrl())) {
                error("empty url");
                return;
            }
            final File target = targetFile();
            File temp = tempFile();
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                error("cannot create " + dir);
                return;
            }
            long have = temp.exists() ? temp.length() : 0;
            Request.Builder builder = new Request.Builder().url(data.getUrl());
            if (have > 0) {
                builder.header("Range", "bytes=" + have + "-");
            }
            Call c = client.newCall(builder.build());
            call = c;
            if (stopped) {
                c.cancel();
                return;
            }
            Response response = c.execute();
            try {
                ResponseBody body = response.body();
                int code = response.code();
                boolean append = code == 206 && have > 0;
                if (!response.isSuccessful() || body == null) {
                    if (code == 416 && have > 0) {
                        temp.delete();
                    }
                    error("HTTP " + code);
                    return;
                }
                if (!append) {
                    have = 0;
                }
                long length = body.contentLength();
                final long total = length >= 0 ? have + length : -1;
                final long start = have;
                post(new CallbackCall() {
                    @Override
                    void call(DownloadCallback cb) {
                        cb.onStart(start, total, Utils.getPercentage(start, total));
                    }
                });
                long done = have;
                long begin = System.currentTimeMillis();
                long lastReport = 0;
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(temp, append);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (stopped) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            final long run = done;
                            final String rate = speed(done - start, now - begin);
                            post(new CallbackCall() {
                                @Override
                                void call(DownloadCallback cb) {
                                    cb.onProgress(run, total, Utils.getPercentage(run, total), rate);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (stopped) {
                    return;
                }
                if (total > 0 && done < total) {
                    error("connection closed at " + done + " of " + total + " bytes");
                    return;
                }
                if (target.exists() && !target.delete()) {
                    error("cannot replace " + target);
                    return;
                }
                if (!temp.renameTo(target)) {
                    error("cannot move download to " + target);
                    return;
                }
                active = false;
                final long size = target.length();
                post(new CallbackCall() {
                    @Override
                    void call(DownloadCallback cb) {
                        cb.onProgress(size, size, 100f, "0KB/s");
                        cb.onFinish(target);
                    }
                });
            } finally {
                response.close();
            }
        }

        private void error(final String message) {
            active = false;
            post(new CallbackCall() {
                @Override
                void call(DownloadCallback cb) {
                    cb.onError(message);
                }
            });
        }

        private void post(final CallbackCall call) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadCallback cb = callback;
                    if (cb != null) {
                        call.call(cb);
                    }
                }
            });
        }
    }

    private abstract static class CallbackCall {
        abstract void call(DownloadCallback cb);
    }
}
