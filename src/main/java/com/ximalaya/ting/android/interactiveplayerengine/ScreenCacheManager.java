/*
 * Fetches a screen's resources once, however many callers ask for it. The first request for a
 * screen not yet downloaded stores its listener in pending and starts a DownloadTask. Later
 * requests join that list. The task's own listener runs on the main thread, marks the screen
 * downloaded and hands the result to every queued listener.
 */
package com.ximalaya.ting.android.interactiveplayerengine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;
import com.ximalaya.ting.android.xmutil.DiskLruCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScreenCacheManager {

    private CacheHost host;
    private ExecutorService executor;
    private Handler handler;
    /**
     * Maps each screen to the listeners waiting for its download; matching uses Screen's equals
     * and hashCode.
     */
    private Map<Screen, List<ScreenLoadListener>> pending = new ConcurrentHashMap<>();
    private DiskLruCache diskCache;

    public ScreenCacheManager(CacheHost host) {
        this.host = host;
        // Four fixed threads with an unbounded queue.
        executor = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS
                , new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // While the pool is still running, the oldest queued task is dropped, its URLs are
                // reported as failed, and the new task is submitted again.
                if (!executor.isShutdown()) {
                    Runnable old = executor.getQueue().poll();
                    Log.w("InteractivePlayerCache",
                            "rejectedExecution() " + old + executor);
                    if (old instanceof DownloadTask) {
                        ((DownloadTask) old).failAll();
                    }
                    executor.execute(r);
                }
            }
        });
        // The task's listener below is called through this handler, so it runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        try {
            // Uses app version 0, one value per entry and the host's size limit. On IOException,
            // diskCache stays null.
            DiskLruCache diskCache = DiskLruCache.open(this.host.getCacheDirectory(),
                    0, 1, this.host.getMaxCacheSize());
            this.diskCache = diskCache;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void requestScreen(final Screen screen, final ScreenLoadListener listener) {
        if (screen == null) {
            return;
        }
        if (screen.isDownloaded()) {
            // A screen that is already downloaded is answered at once, on the caller's thread.
            listener.onReady(screen);
        } else if (pending.containsKey(screen)) {
            pending.get(screen).add(listener);
        } else {
            List<ScreenLoadListener> list = new ArrayList<>();
            list.add(listener);
            pending.put(screen, list);
            DownloadTask task = new DownloadTask(screen, host, new ScreenLoadListener() {
                @Override
                public void onReady(Screen screen) {
                    // Marked before the fan-out, so requests arriving now take the fast path
                    // instead of starting another task.
                    screen.setDownloaded(true);
                    if (!pending.containsKey(screen)) {
                        return;
                    }
                    for (ScreenLoadListener listener : pending.remove(screen)) {
                        listener.onReady(screen);
                    }
                }

                @Override
                public void onError(Screen screen, String error) {
                    // failAll posts one error per URL, so only the first error removes and
                    // notifies the listeners; later ones return here.
                    if (!pending.containsKey(screen)) {
                        return;
                    }
                    for (ScreenLoadListener listener : pending.remove(screen)) {
                        listener.onError(screen, error);
                    }
                }
            }, handler, diskCache);
            executor.execute(task);
        }
    }

    public String getCachedPath(String url) {
        return diskCache.getPath(host.getCacheKey(url));
    }

    public void shutdown() {
        // Queued tasks still run, but callbacks already posted and not yet delivered are dropped.
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
    }
}
