/*
 * Moves tracking lines to the network in two stages. EnqueueTask runs on the cached threadPool,
 * puts a line into a queue bounded at 150 and schedules a DrainTask on a lazily created executor.
 * DrainTask takes the lines one by one, prefixes each with the Global JSON and its byte length,
 * gzips and encrypts the result, and passes it to the TrackLogHelper for upload. The queue and
 * executor are shared by all tasks, and the executor has at most one thread, so uploads run one
 * after another.
 */
package com.ximalaya.xiaoya.internal.business.track.helper;

import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

public final class LogQueueDispatcher {

    /**
     * Public so that XmTrackLogger can submit EnqueueTasks and check the shutdown state directly.
     */
    public ExecutorService threadPool;
    TrackLogHelper callback;
    public BlockingQueue<String> queue;
    /**
     * Stays null until the first enqueue, which creates it under a lock on this dispatcher.
     */
    private ThreadPoolExecutor executor;

    public LogQueueDispatcher(TrackLogHelper trackLogCallback) {
        this.callback = trackLogCallback;
        this.threadPool = Executors.newCachedThreadPool();
        // When all 150 slots are taken, EnqueueTask's put blocks its pool thread until DrainTask
        // frees one.
        this.queue = new LinkedBlockingQueue<>(150);
    }

    /**
     * A Callable whose call puts one line into the queue and then makes sure a DrainTask is
     * scheduled to send it.
     */
    public final class EnqueueTask implements Callable {
        private BlockingQueue<String> queue;
        private String message;

        public EnqueueTask(BlockingQueue<String> queue, String message) {
            this.queue = queue;
            this.message = message;
        }

        private Void putAndSchedule() {
            while (true) {
                try {
                    queue.put(message);
                    // Double-checked creation: the unlocked test skips the lock once the executor
                    // exists, and the locked test stops two concurrent first calls from each
                    // building an executor.
                    if (executor == null) {
                        synchronized (LogQueueDispatcher.this) {
                            if (executor == null) {
                                // Core size 0 and maximum 1 with an unbounded work queue. Tasks
                                // wait in that queue while a single thread runs them in order, and
                                // the thread exits when idle because keep-alive is zero.
                                executor = new ThreadPoolExecutor(0, 1,
                                                                  0L, TimeUnit.MILLISECONDS,
                                                                  new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                                    @Override
                                    public Thread newThread(Runnable r) {
                                        return new Thread(r, "xiaoya logupload 线程");
                                    }
                                });
                            }
                        }
                    }
                    // One DrainTask is scheduled per enqueued line. Each DrainTask empties the
                    // whole queue, so later ones often find it empty and return at once.
                    executor.execute(new DrainTask());
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // ignore
                }
            }

            return null;
        }

        @Override
        public Object call() {
            return putAndSchedule();
        }
    }

    final class DrainTask implements Runnable {

        private DrainTask() {
        }

        @Override
        public void run() {
            // Stops as soon as the queue looks empty. A line added after that is sent by the
            // DrainTask scheduled together with it.
            while (queue.size() > 0) {
                try {
                    String originLog = queue.take();

                    Global global = null;
                    try {
                        global = callback.createGlobal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The byte length is cast to short, keeping 16 bits. For example, a 120-byte
                    // Global JSON gives the header 120, followed by those 120 bytes and then the
                    // line. Without a Global the header stays 0 and nothing is prefixed.
                    short infoLength = 0;
                    String infoStr = null;
                    if (global != null) {
                        infoStr = global.createJsonStr();
                        try {
                            infoLength = (short) infoStr.getBytes("UTF-8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (infoStr != null) {
                        originLog = infoStr + originLog;
                    }

                    byte[] gzipByte = GzipEncoder.gzipEncode(originLog, infoLength, "UTF-8");
                    if (gzipByte == null) {
                        // A null result here comes only from an empty string. Returning ends this
                        // DrainTask and leaves any remaining lines to the next scheduled one.
                        return;
                    }

                    // The gzipped bytes pass through PayloadCipher.encrypt before upload, while
                    // originLog goes along unencrypted for the helper's log output.
                    byte[] encryptByte = PayloadCipher.encrypt(gzipByte, "");

                    Response response = null;
                    try {
                        if (callback != null) {
                            response = callback.uploadEncrypted(originLog, encryptByte);
                        }
                        // Logs the body on a 2xx response, or the code and message otherwise;
                        // reading the body consumes it.
                        XiaoyaLog.info("SyncLogUploadHandler",
                                   response != null ?
                                            response.isSuccessful() ? "uploadLog success: " + response.body().string() : "uploadLog fail: code=" + response.code() + ", msg="
                                                + response.message() : "uploadLog fail: response is null");
                    } catch (IOException e) {
                        XiaoyaLog.info("SyncLogUploadHandler", "" + e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

            }
        }

    }
}
