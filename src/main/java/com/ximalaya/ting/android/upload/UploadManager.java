/*
 * Runs uploads one at a time in submission order and broadcasts their results to registered
 * listeners. submitUpload wraps an object in an UploadTask and puts it on an unbounded queue. A
 * dedicated dispatch thread takes each task and hands it to a single-thread executor. Tasks read
 * the shared config, HTTP client, cancel check, retry delay and progress listener from this
 * singleton. They report back through its ItemListener methods, which fan out to every listener
 * added with addListener.
 */
package com.ximalaya.ting.android.upload;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ximalaya.ting.android.upload.cache.UploadConfig;
import com.ximalaya.ting.android.upload.callback.ActionListener;
import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.callback.ProgressListener;
import com.ximalaya.ting.android.upload.http.HttpClient;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.util.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadManager implements ItemListener {


    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UploadManager instance = null;

    /**
     * Set from the application context in the constructor, so it stays null until getInstance
     * first runs.
     */
    public static Context appContext;

    private final UploadConfig config;
    private final HttpClient uploader;
    private final ExecutorService executor;

    private boolean running = true;

    private LinkedBlockingQueue<UploadTask> queue;

    private TaskDispatchThread dispatchThread;

    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(String uploadKey, long uploadBytes, long totalBytes) {

        }
    };
    private CancelCheck cancelCheck = new CancelCheck() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };
    /**
     * Waits up to three times for 500 ms each, stopping early once the network is available, so
     * one call blocks for at most about 1.5 seconds. An interrupt is logged and the loop
     * continues.
     */
    private ActionListener retryDelay = new ActionListener() {
        @Override
        public void onDone() {
            int retry = 3;
            while (retry > 0) {
                retry--;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (NetworkUtils.isNetworkAvailable()) {
                    break;
                }
            }
        }
    };

    @SuppressLint("NewApi")
    private UploadManager(Context context) {
        appContext = context.getApplicationContext();
        config = new UploadConfig.Builder().build();
        uploader = new HttpClient(config.retryCount, config.timeout);
        executor = Executors.newSingleThreadExecutor();
        queue = new LinkedBlockingQueue<UploadTask>();
        dispatchThread = new TaskDispatchThread();
        dispatchThread.setName("object_upload_thread");
        dispatchThread.start();
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static UploadManager getInstanceOrNull() {
        return instance;
    }

    public static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Created lazily by addListener; CopyOnWriteArrayList lets the broadcast loops iterate over a
     * snapshot while listeners are added or removed.
     */
    private CopyOnWriteArrayList<ItemListener> listeners;

    public void addListener(ItemListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // A listener that is already present isn't added again, so each one gets one callback per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public UploadConfig getConfig() {
        return config;
    }

    public ActionListener getRetryDelay() {
        return retryDelay;
    }

    public CancelCheck getCancelCheck() {
        return cancelCheck;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public HttpClient getUploader() {
        return uploader;
    }

    public void removeListener(ItemListener listener) {
        if (listeners == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setUploaderCallback(HttpClient.RequestInterceptor callback) {
        if (uploader != null) {
            uploader.setRequestInterceptor(callback);
        }
    }



    private class TaskDispatchThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    // queue.take blocks while the queue is empty. Because the executor has a
                    // single thread, submitted tasks run strictly one after another. An interrupt
                    // is logged and the loop goes back to waiting.
                    executor.submit(queue.take());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemError(IToUploadObject uploadObject, String errorMsg) {
        // With no listeners the event is ignored; the same check guards the other two broadcasts.
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (ItemListener listener : listeners) {
            listener.onItemError(uploadObject, errorMsg);
        }
    }

    /**
     * put on an unbounded queue never waits for space; if it is interrupted the exception is only
     * logged and the task is not queued.
     */
    public void submitUpload(IToUploadObject uploadObject) {
        UploadTask task = new UploadTask(uploadObject,this);
        try {
            queue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSucceeded(IToUploadObject uploadObject) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (ItemListener listener : listeners) {
            listener.onItemSucceeded(uploadObject);
        }
    }

    @Override
    public void onItemStatus(IToUploadObject uploadObject, int status) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (ItemListener listener : listeners) {
            listener.onItemStatus(uploadObject, status);
        }
    }


}
