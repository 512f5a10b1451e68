/* Stand-in for the in-house download library's manager: queues tasks and really downloads them (OkHttp, or the
   environment's HttpURLConnection when one is registered) into each task's file, resuming with Range requests. */
package com.ximalaya.download.android;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Process-wide download queue. Unfinished tasks are waiting (1), downloading (0) or paused (3);
 * finished tasks are in state 2; removed tasks go back to -1. Callbacks run on the main thread,
 * the store (DownloadDataSource) is written on a single background thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static final int STATE_NONE = -1;
    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_PAUSED = 3;

    private static final int ERROR_NETWORK = 1;
    private static final int ERROR_FILE = 2;
    private static final int ERROR_HTTP = 3;
    private static final int ERROR_IO = 4;

    private static final long PROGRESS_INTERVAL_MS = 300;

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Object lock = new Object();
    private final List<DownloadTask> unfinished = new ArrayList<>();
    private final List<DownloadTask> finished = new ArrayList<>();
    /** Keyed by the stored instance; the app's tasks define equals without hashCode. */
    private final Map<DownloadTask, Job> running = new IdentityHashMap<>();
    private final CopyOnWriteArrayList<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DownloadTaskEnvironment> environments = new CopyOnWriteArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(new NamedThreadFactory("download-worker"));
    private final ExecutorService storeThread = Executors.newSingleThreadExecutor(new NamedThreadFactory("download-store"));

    private volatile DownloadDataSource repository;
    private volatile int concurrency = 1;
    private volatile OkHttpClient httpClient;
    private Handler mainHandler;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private DownloadManager() {
    }

    public void init(DownloadConfig config) {
        if (config != null) {
            concurrency = Math.max(1, config.concurrency);
        }
        schedule();
    }

    /**
     * Sets the store and loads the tasks it holds. Tasks that were downloading or waiting when
     * the process ended come back paused.
     */
    public void setRepository(DownloadDataSource source) {
        repository = source;
        if (source == null) {
            return;
        }
        source.loadData(new LoadDataCallback() {
            @Override
            public void onLoadData(List<DownloadTask> tasks, boolean hasMore) {
                mergeLoaded(tasks);
            }
        });
    }

    public void addCallback(DownloadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DownloadCallback callback) {
        callbacks.remove(callback);
    }

    public void addListener(DownloadTaskEnvironment environment) {
        if (environment != null && !environments.contains(environment)) {
            environments.add(environment);
        }
    }

    public void clearListeners() {
        environments.clear();
    }

    public List<DownloadTask> getUnfinishedTasks() {
        synchronized (lock) {
            return new ArrayList<>(unfinished);
        }
    }

    public List<DownloadTask> getFinishedTasks() {
        synchronized (lock) {
            return new ArrayList<>(finished);
        }
    }

    /**
     * Queues the task. An equal task already known is replaced by this one (a finished one is
     * downloaded again). With autoStart false the task is added paused.
     */
    public void download(DownloadTask task, boolean autoStart) {
        if (task == null) {
            return;
        }
        synchronized (lock) {
            DownloadTask old = findLocked(task);
            if (old == task && unfinished.contains(task)
                    && (task.getDownloadState() == STATE_WAITING || task.getDownloadState() == STATE_DOWNLOADING)) {
                return;
            }
            if (old != null) {
                stopJobLocked(old);
                unfinished.remove(old);
                finished.remove(old);
            }
            assignPath(task);
            unfinished.add(task);
            task.setDownloadState(autoStart ? STATE_WAITING : STATE_PAUSED);
        }
        store(task);
        final DownloadTask t = task;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback c : callbacks) c.onAdd(t);
            }
        });
        if (autoStart) {
            notifyWait(task);
        }
        schedule();
    }

    public void pause(DownloadTask task) {
        DownloadTask stored;
        synchronized (lock) {
            stored = findLocked(task);
            if (stored == null || !unfinished.contains(stored)) {
                return;
            }
            stopJobLocked(stored);
            stored.setDownloadState(STATE_PAUSED);
        }
        store(stored);
        notifyPause(stored);
        schedule();
    }

    public void pauseAll() {
        List<DownloadTask> paused = stopActive();
        if (paused.isEmpty()) {
            return;
        }
        storeAll(paused);
        final List<DownloadTask> list = paused;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback c : callbacks) c.onPause(list);
            }
        });
    }

    /** Stops every running and waiting download; they are kept, paused. */
    public void stopAll() {
        List<DownloadTask> stopped = stopActive();
        if (!stopped.isEmpty()) {
            storeAll(stopped);
        }
    }

    /** Puts a paused or failed task back in the queue; an unknown task is added. */
    public void resume(DownloadTask task) {
        if (task == null) {
            return;
        }
        DownloadTask stored;
        synchronized (lock) {
            stored = findLocked(task);
            if (stored != null) {
                if (finished.contains(stored)) {
                    return;
                }
                int state = stored.getDownloadState();
                if (state == STATE_WAITING || state == STATE_DOWNLOADING) {
                    return;
                }
                stored.setDownloadState(STATE_WAITING);
            }
        }
        if (stored == null) {
            download(task, true);
            return;
        }
        store(stored);
        notifyWait(stored);
        schedule();
    }

    /** Drops an unfinished task and its partial file. Finished tasks are left alone. */
    public void cancelTask(DownloadTask task) {
        DownloadTask stored;
        synchronized (lock) {
            stored = findLocked(task);
            if (stored == null || !unfinished.contains(stored)) {
                return;
            }
            stopJobLocked(stored);
            unfinished.remove(stored);
        }
        forget(stored);
        unstore(stored);
        notifyDelete(stored);
        schedule();
    }

    /** Removes the task, finished or not, with its file. */
    public void deleteTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        DownloadTask target = removeKnown(task);
        forget(target);
        unstore(target);
        notifyDelete(target);
        schedule();
    }

    public void deleteTasks(List<DownloadTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        final List<DownloadTask> removed = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task == null) continue;
            DownloadTask target = removeKnown(task);
            forget(target);
            removed.add(target);
        }
        final DownloadDataSource source = repository;
        if (source != null) {
            storeThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        source.deleteTasks(new ArrayList<>(removed));
                    } catch (Exception e) {
                        Log.w(TAG, "deleteTasks failed", e);
                    }
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback c : callbacks) c.onDelete(removed);
            }
        });
        schedule();
    }

    // ---------------------------------------------------------------- internals

    private void mergeLoaded(List<DownloadTask> tasks) {
        if (tasks == null) {
            return;
        }
        List<DownloadTask> interrupted = new ArrayList<>();
        synchronized (lock) {
            for (DownloadTask task : tasks) {
                if (task == null || findLocked(task) != null) {
                    continue;
                }
                int state = task.getDownloadState();
                if (state == STATE_FINISHED) {
                    finished.add(task);
                } else {
                    if (state == STATE_DOWNLOADING || state == STATE_WAITING) {
                        task.setDownloadState(STATE_PAUSED);
                        interrupted.add(task);
                    }
                    unfinished.add(task);
                }
            }
        }
        if (!interrupted.isEmpty()) {
            storeAll(interrupted);
        }
    }

    private DownloadTask findLocked(DownloadTask task) {
        if (task == null) {
            return null;
        }
        for (DownloadTask t : unfinished) {
            if (t == task) return t;
        }
        for (DownloadTask t : finished) {
            if (t == task) return t;
        }
        for (DownloadTask t : unfinished) {
            if (t.equals(task)) return t;
        }
        for (DownloadTask t : finished) {
            if (t.equals(task)) return t;
        }
        return null;
    }

    private DownloadTask removeKnown(DownloadTask task) {
        synchronized (lock) {
            DownloadTask stored = findLocked(task);
            if (stored == null) {
                return task;
            }
            stopJobLocked(stored);
            unfinished.remove(stored);
            finished.remove(stored);
            return stored;
        }
    }

    /** Deletes the task's files and resets its progress. */
    private void forget(DownloadTask task) {
        String path = task.getSavedFileToSdcardPath();
        if (!TextUtils.isEmpty(path)) {
            new File(path + ".part").delete();
            if (task.getDownloadState() != STATE_NONE) {
                new File(path).delete();
            }
        }
        task.setDownloadState(STATE_NONE);
        task.setDownloadedSize(0);
    }

    private List<DownloadTask> stopActive() {
        List<DownloadTask> stopped = new ArrayList<>();
        synchronized (lock) {
            for (DownloadTask t : unfinished) {
                int state = t.getDownloadState();
                if (state == STATE_WAITING || state == STATE_DOWNLOADING) {
                    stopJobLocked(t);
                    t.setDownloadState(STATE_PAUSED);
                    stopped.add(t);
                }
            }
        }
        return stopped;
    }

    private void stopJobLocked(DownloadTask task) {
        Job job = running.remove(task);
        if (job != null) {
            job.stop();
        }
    }

    private DownloadTaskEnvironment environment() {
        for (DownloadTaskEnvironment env : environments) {
            return env;
        }
        return null;
    }

    private void assignPath(DownloadTask task) {
        if (!TextUtils.isEmpty(task.getSavedFileToSdcardPath()) || TextUtils.isEmpty(task.getDownloadUrl())) {
            return;
        }
        DownloadTaskEnvironment env = environment();
        if (env != null) {
            String dir = env.getDownloadDir();
            if (!TextUtils.isEmpty(dir)) {
                task.setSavedFileToSdcardPath(env.getFilePath(dir, task));
            }
        }
    }

    private void schedule() {
        List<Job> toStart = new ArrayList<>();
        synchronized (lock) {
            int free = concurrency - running.size();
            if (free <= 0) {
                return;
            }
            List<DownloadTask> waiting = new ArrayList<>();
            for (DownloadTask t : unfinished) {
                if (t.getDownloadState() == STATE_WAITING && !running.containsKey(t)) {
                    waiting.add(t);
                }
            }
            // Higher priority first; the sort is stable, so equal priorities keep queue order.
            Collections.sort(waiting, new Comparator<DownloadTask>() {
                @Override
                public int compare(DownloadTask a, DownloadTask b) {
                    return Integer.compare(b.getDownloadPriority(), a.getDownloadPriority());
                }
            });
            for (int i = 0; i < waiting.size() && i < free; i++) {
                DownloadTask t = waiting.get(i);
                t.setDownloadState(STATE_DOWNLOADING);
                Job job = new Job(t);
                running.put(t, job);
                toStart.add(job);
            }
        }
        for (Job job : toStart) {
            workers.execute(job);
        }
    }

    private void store(final DownloadTask task) {
        final DownloadDataSource source = repository;
        if (source == null) {
            return;
        }
        storeThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.saveTask(task);
                } catch (Exception e) {
                    Log.w(TAG, "saveTask failed", e);
                }
            }
        });
    }

    private void storeAll(final List<DownloadTask> tasks) {
        final DownloadDataSource source = repository;
        if (source == null) {
            return;
        }
        storeThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.saveTasks(new ArrayList<>(tasks));
                } catch (Exception e) {
                    Log.w(TAG, "saveTasks failed", e);
                }
            }
        });
    }

    private void unstore(final DownloadTask task) {
        final DownloadDataSource source = repository;
        if (source == null) {
            return;
        }
        storeThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.deleteTask(task);
                } catch (Exception e) {
                    Log.w(TAG, "deleteTask failed", e);
                }
            }
        });
    }

    private void post(Runnable r) {
        Handler handler;
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        handler.post(r);
    }

    private void notifyWait(final DownloadTask t) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback c : callbacks) c.onWait(t);
            }
        });
    }

    private void notifyPause(final DownloadTask t) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback c : callbacks) c.onPause(t);
            }
        });
    }

    private void notifyDelete(final DownloadTask t) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback c : callbacks) c.onDelete(t);
            }
        });
    }

    private OkHttpClient client() {
        OkHttpClient c = httpClient;
        if (c == null) {
            synchronized (lock) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
                c = httpClient;
            }
        }
        return c;
    }

    /** Total size from "Content-Range: bytes a-b/total", or -1. */
    private static long parseRangeTotal(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long parseLong(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** One running transfer. */
    private final class Job implements Runnable {
        private final DownloadTask task;
        private volatile boolean stopped;
        private volatile Call call;
        private volatile HttpURLConnection connection;

        Job(DownloadTask task) {
            this.task = task;
        }

        void stop() {
            stopped = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        private boolean isCurrent() {
            synchronized (lock) {
                return !stopped && running.get(task) == this;
            }
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadCallback c : callbacks) c.onStart(task);
                }
            });
            DownloadTaskEnvironment env = environment();
            for (DownloadTaskEnvironment e : environments) {
                try {
                    e.onStart(task);
                } catch (Exception ex) {
                    Log.w(TAG, "environment onStart failed", ex);
                }
            }
            if (env != null && !env.isNetworkAvailable()) {
                fail(ERROR_NETWORK, "network unavailable");
                return;
            }
            String url = task.getDownloadUrl();
            if (TextUtils.isEmpty(url)) {
                fail(ERROR_HTTP, "no download url");
                return;
            }
            synchronized (lock) {
                assignPath(task);
            }
            String path = task.getSavedFileToSdcardPath();
            if (TextUtils.isEmpty(path)) {
                fail(ERROR_FILE, "no file path for download");
                return;
            }
            File target = new File(path);
            File part = new File(path + ".part");
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                fail(ERROR_FILE, "cannot create " + parent);
                return;
            }
            try {
                transfer(env, url, target, part);
            } catch (IOException e) {
                if (isCurrent()) {
                    fail(ERROR_IO, String.valueOf(e.getMessage()));
                }
            } catch (RuntimeException e) {
                if (isCurrent()) {
                    fail(ERROR_IO, e.toString());
                }
            }
        }

        private void transfer(DownloadTaskEnvironment env, String url, File target, File part) throws IOException {
            long have = part.exists() ? part.length() : 0;
            Map<String, String> headers = new HashMap<>();
            if (have > 0) {
                headers.put("Range", "bytes=" + have + "-");
            }
            int code;
            long bodyLength;
            long rangeTotal;
            InputStream in;
            Response response = null;
            if (env != null) {
                HttpURLConnection conn = env.openConnection(task, headers);
                if (conn == null) {
                    fail(ERROR_HTTP, "cannot open connection to " + url);
                    return;
                }
                connection = conn;
                if (stopped) {
                    conn.disconnect();
                    return;
                }
                code = conn.getResponseCode();
                bodyLength = parseLong(conn.getHeaderField("Content-Length"));
                rangeTotal = parseRangeTotal(conn.getHeaderField("Content-Range"));
                in = code >= 400 ? null : conn.getInputStream();
            } else {
                Request.Builder builder = new Request.Builder().url(url);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    builder.header(h.getKey(), h.getValue());
                }
                Call c = client().newCall(builder.build());
                call = c;
                if (stopped) {
                    c.cancel();
                    return;
                }
                response = c.execute();
                code = response.code();
                ResponseBody body = response.body();
                bodyLength = body != null ? body.contentLength() : -1;
                rangeTotal = parseRangeTotal(response.header("Content-Range"));
                in = body != null && code < 400 ? body.byteStream() : null;
            }
            try {
                if (code == 416 && have > 0) {
                    // The part file already holds everything the server has.
                    long known = rangeTotal > 0 ? rangeTotal : task.getContentLength();
                    if (known > 0 && have >= known) {
                        complete(target, part);
                        return;
                    }
                    part.delete();
                    fail(ERROR_HTTP, "HTTP 416, restarting from zero on next try");
                    return;
                }
                boolean append;
                long total;
                if (code == 206 && have > 0) {
                    append = true;
                    total = rangeTotal > 0 ? rangeTotal : (bodyLength >= 0 ? have + bodyLength : -1);
                } else if (code >= 200 && code < 300) {
                    append = false;
                    have = 0;
                    total = bodyLength;
                } else {
                    fail(ERROR_HTTP, "HTTP " + code);
                    return;
                }
                if (in == null) {
                    fail(ERROR_HTTP, "empty response body");
                    return;
                }
                if (total > 0) {
                    task.setContentLength(total);
                }
                task.setDownloadedSize(have);
                long done = have;
                long lastReport = 0;
                OutputStream out = new FileOutputStream(part, append);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (stopped) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        task.setDownloadedSize(done);
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    for (DownloadCallback c : callbacks) c.onDownloadProgress(task);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                }
                if (stopped) {
                    return;
                }
                if (total > 0 && done < total) {
                    fail(ERROR_IO, "connection closed at " + done + " of " + total + " bytes");
                    return;
                }
                complete(target, part);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (response != null) {
                    response.close();
                }
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void complete(File target, File part) {
            if (target.exists() && !target.delete()) {
                fail(ERROR_FILE, "cannot replace " + target);
                return;
            }
            if (!part.renameTo(target)) {
                fail(ERROR_FILE, "cannot move download to " + target);
                return;
            }
            long size = target.length();
            synchronized (lock) {
                if (running.get(task) != this || stopped) {
                    return;
                }
                running.remove(task);
                unfinished.remove(task);
                if (!finished.contains(task)) {
                    finished.add(task);
                }
                task.setDownloadedSize(size);
                if (task.getContentLength() <= 0) {
                    task.setContentLength(size);
                }
                task.setDownloadState(STATE_FINISHED);
            }
            store(task);
            for (DownloadTaskEnvironment e : environments) {
                try {
                    e.onComplete(task);
                } catch (Exception ex) {
                    Log.w(TAG, "environment onComplete failed", ex);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadCallback c : callbacks) c.onComplete(task);
                }
            });
            schedule();
        }

        private void fail(final int code, final String message) {
            synchronized (lock) {
                if (running.get(task) != this || stopped) {
                    return;
                }
                running.remove(task);
                task.setDownloadState(STATE_PAUSED);
            }
            Log.w(TAG, "download failed (" + code + "): " + message + " url=" + task.getDownloadUrl());
            store(task);
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadCallback c : callbacks) c.onError(task, code, message);
                }
            });
            schedule();
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}
