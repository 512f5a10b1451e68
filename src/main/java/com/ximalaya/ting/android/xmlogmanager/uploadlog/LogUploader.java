/*
 * Buffers log entries for real-time upload, persists each one, and sends them in compressed,
 * encrypted batches with retry. Builders become records on a single producer thread. Each record
 * is written to the database on a handler thread and queued in pendingRecords, and tryUpload
 * throttles and hands an UploadBatchTask to the upload pool. A batch drains pending, then retry,
 * records and posts them through doUpload, whose response headers also retune intervals and
 * switches. Success removes records from memory and storage. Failure moves them to retryRecords,
 * and a delayed FlushTimeoutTask re-enters the enqueue path with a null builder.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.db.LogDatabaseManager;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.db.LogRecord;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpManager;
import com.ximalaya.ting.httpclient.Request2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

class LogUploader extends UploadSchedulerBase {
    // 重试的baseDelay 2秒 + 随机(3秒)
    public static long baseDelayMs = 2000;
    public static long randomDelayMs = 3000;
    // 服务端下发的同步日志上传间隔(秒)
    private int syncIntervalSec;
    /**
     * Fresh records from LogEnqueueTask; a batch drains this queue before it takes anything from
     * retryRecords.
     */
    private BlockingQueue<LogRecord> pendingRecords = new LinkedBlockingQueue<>();
    /**
     * Set when a batch's records went back to retryRecords; while it is set, tryUpload defers to
     * the pending flush timer, and scheduleFlush adds random jitter.
     */
    private volatile boolean needRetry;
    /**
     * One thread runs enqueueing, forced flushes, persisted-log loading and post-success deletion
     * in submission order.
     */
    private ExecutorService syncExecutor;
    private ThreadPoolExecutor uploadExecutor;
    /**
     * Minimum gap between non-forced uploads; a non-negative x-xlog-async-gap response header
     * replaces it.
     */
    private long asyncGapMs = 100;
    /**
     * Records from failed batches and logs reloaded from the database wait here for the next
     * batch.
     */
    private BlockingQueue<LogRecord> retryRecords = new LinkedBlockingQueue<>();
    /**
     * Indicates that there is a special flush thing just for retry,
     * every flush task is a kind of timeout task
     */
    private BlockingQueue<FlushTimeoutTask> flushTasks = new LinkedBlockingQueue<>();
    /**
     * Every LogDatabaseManager call in this class is posted to this thread's looper, so storage
     * access is serialized on one thread, apart from the upload threads.
     */
    private HandlerThread handlerThread = new HandlerThread("");
    private Context context;
    /**
     * Caller-supplied handler on which the delayed FlushTimeoutTask is posted and cancelled.
     */
    private Handler delayHandler;
    private Handler workHandler;

    private UploadConfig uploadConfig;

    /**
     * The handler thread is started and workHandler built before loadPersistedLogs, which posts to
     * it.
     */
    public LogUploader(Context context, UploadConfig config, Handler delayKnapsack) {
        uploadConfig = config;
        syncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "同步日志生产线程");
                return t;
            }
        });
        initUploadExecutor();
        this.context = context;
        this.delayHandler = delayKnapsack;
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        loadPersistedLogs();
    }

    /**
     * 将已上传成功的日志从内存缓存队列里删除，并删除持久化数据
     */
    private void deleteUploadedRecords(List<LogRecord> records) {
        if (records == null || records.size() == 0) {
            return;
        }

        markUploadSuccess(records);

        // 删除持久化数据
        final ArrayList<Long> ids = new ArrayList<>();
        Iterator<LogRecord> iter = records.iterator();
        while (iter.hasNext()) {
            LogRecord record = iter.next();
            if (record != null) {
                ids.add(record.id);
            }

            iter.remove();
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                LogDatabaseManager.getInstance().deleteIds(ids);
            }
        });
    }

    /**
     * With an unbounded work queue, tasks queue rather than adding threads beyond the single core
     * thread, so batches run one after another. allowCoreThreadTimeOut lets that thread exit after
     * 10 idle seconds.
     */
    private void initUploadExecutor() {
        uploadExecutor = new ThreadPoolExecutor(1, 10,
                10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "");
                    }
                });
        uploadExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * 上报上传情况
     *
     * @param state 0 成功 1 失败
     * @param msg 失败信息
     * @param records 上传的日志
     */
    private void reportUploadState(String state, String msg, List<LogRecord> records) {
        if (XmLogger.Control.isEnableAsyncLog() && records.size() > 0) {
            for (LogRecord record : records) {
                XmLogger.Builder builder = record.builder;
                if (builder != null && !record.uploading) {
                    logRealtimeUploadResult(builder, state, msg);
                }
            }
        }
    }

    /**
     * On the work thread, loads all stored logs and flags each as uploading. Then, on
     * syncExecutor, it adds them to retryRecords and forces an upload. A load exception or an
     * empty table queues nothing.
     */
    private void loadPersistedLogs() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // 载入所有持久化日志
                final List<LogRecord> records = new ArrayList<>();
                try {
                    LogDatabaseManager.getInstance().init(context);
                    List<LogRecord> recordList = LogDatabaseManager.getInstance().queryAll();
                    if (recordList != null && recordList.size() > 0) {
                        for (LogRecord record : recordList) {
                            if (record != null) {
                                record.uploading = true;
                                records.add(record);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (records.size() == 0) {
                    return;
                }

                syncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        retryRecords.addAll(records);
                        tryUpload(true);
                    }
                });

            }
        });
    }

    /**
     * Runs before every request. It uses the config's OkHttpClient when one is supplied and the
     * default client config otherwise.
     */
    private void configureHttpClient() {
        OkHttpClient okHttpClient = null;
        if (uploadConfig != null) {
            okHttpClient = uploadConfig.getOkHttpClient();
        }
        if (okHttpClient == null) {
            HttpManager.getInstance().init(HttpClientConfig.getInstance(context));
        } else {
            HttpClientConfig.Builder builder = new HttpClientConfig.Builder(context);
            builder.setClient(okHttpClient);
            HttpClientConfig config = builder.build();
            HttpManager.getInstance().init(config);
        }
    }

    /**
     * 记录实时上传结果
     */
    private static void logRealtimeUploadResult(XmLogger.Builder builder, String state,
                                                String msg) {
        if (builder == null || TextUtils.isEmpty(state) || msg == null) return;
        int metaId = 0;
        final String content = builder.getLogContent();
        if (content != null && content.contains("metaId")) {
            try {
                metaId = new JSONObject(content).optInt("metaId", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        XmLogger.log(
                XmLogger.Builder.buildLog("xlogMonitor", "realtimeUpload")
                        .putString("state", state)
                        .putString("type", builder.getType())
                        .putString("subType", builder.getSubType())
                        .putInt("metaId", metaId)
                        .putString("errorMsg", msg)
                        );
    }

    /**
     * Posted with a delay by scheduleFlush. When it fires, it first removes itself from flushTasks
     * so tryUpload no longer sees a pending flush, then submits a null-builder enqueue as a timer
     * tick.
     */
    private class FlushTimeoutTask implements Runnable {
        @Override
        public void run() {
            flushTasks.remove(this);
            enqueueLog(null);
        }
    }

    /**
     * Runs on syncExecutor. A non-null builder becomes a record whose id is the content's
     * hashCode, so identical contents share an id; the database insert is posted to the work
     * thread while the record joins pendingRecords.
     */
    private class LogEnqueueTask implements Runnable {
        XmLogger.Builder builder;

        LogEnqueueTask(XmLogger.Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            try {
                if (builder != null) {
                    final String content = builder.buildLogStr();
                    final int id = content.hashCode();

                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogDatabaseManager.getInstance().insert(id, content);
                        }
                    });

                    LogRecord logRecord = new LogRecord(id, content);
                    logRecord.builder = builder;
                    pendingRecords.put(logRecord);
                } else {
                    /**
                     * 如果是定时触发的空日志 则进一步检查, 从而避免无意义的网络检测
                     */
                    if (retryRecords.size() == 0 && pendingRecords.size() == 0) {
                        return;
                    }
                }

                // 实时日志需要立即触发上传
                boolean uploadAtOnce = builder != null && builder.isUploadAtOnce();
                tryUpload(uploadAtOnce);
            } catch (InterruptedException e) {
                // 如果入存储队列被中断，直接写回原来的日志收集流中
                XmLogger.log(builder);

                LogUploader.logRealtimeUploadResult(builder, "1", firstLine(e.getMessage()));

                e.printStackTrace();
            }
        }
    }

    /**
     * Collected records stay in the local list until success empties it. The finally block sends
     * any records still held back to retryRecords, sets needRetry and arranges a flush unless one
     * is pending. This covers failed uploads, a null compression result and exceptions alike.
     */
    private class UploadBatchTask implements Runnable {

        @Override
        public void run() {
            List<LogRecord> records = new ArrayList<>();
            try {
                if (pendingRecords.size() <= 0 && retryRecords.size() <= 0) {
                    return;
                }

                // 组装本次上传的数据
                StringBuilder sb = new StringBuilder();
                // Pending records are taken before retries, and gathering stops once the text
                // reaches 50 * 1024 * 1024 = 52,428,800 chars; each record is newline-terminated.
                // The size checks keep take() from blocking on an empty queue.
                while ((pendingRecords.size() > 0 || retryRecords.size() > 0) && sb.length() < 50 * 1024 * 1024) {
                    LogRecord msg = pendingRecords.size() > 0 ? pendingRecords.take() : retryRecords.take();
                    if (msg == null) {
                        continue;
                    }
                    records.add(msg);
                    String log = msg.content;
                    sb.append(log);
                    if (!log.endsWith("\n")) {
                        sb.append("\n");
                    }
                }

                if (records.size() == 0) {
                    return;
                }

                if (sb.length() == 0) {
                    requeueRecords(records);
                    return;
                }

                // 全局配置可能为空
                String decompressDataHeader = null;
                // headerLtvLength is the UTF-8 byte length of the global JSON, narrowed to short,
                // and stays 0 when there is no global; the JSON itself is prefixed to the log
                // text.
                short headerLtvLength = 0;
                Global global = null;
                try {
                    global = uploadConfig.getGlobal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (global != null) {
                    decompressDataHeader = LogUtils.buildGlobalJson(global);
                    try {
                        headerLtvLength = (short) decompressDataHeader.getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                String postData = decompressDataHeader != null ? (decompressDataHeader + sb.toString()) : sb.toString();

                UploadDebugLogger.UploadInfo uploadInfo = null;
                if (UploadDebugLogger.getInstance().isEnabled()) {
                    uploadInfo = new UploadDebugLogger.UploadInfo();
                    uploadInfo.uploadData = postData;
                }

                // A null result abandons the batch, and finally then returns its records to
                // retryRecords.
                byte[] data = LogUtils.gzipCompressWithHeader(postData, headerLtvLength, "UTF-8");
                if (data == null) {
                    return;
                }

                // A null secret key is replaced so that Crypto.encrypt never receives null.
                final String key = uploadConfig.getSecretKey();
                Crypto.encrypt(data, key == null ? "" : key);

                // On success, requeueRecords copies and clears records, so finally takes the
                // branch that clears needRetry.
                if (doUpload(records, data, uploadInfo)) {
                    // 上传成功, 删除已上传的日志
                    requeueRecords(records);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 上传成功之前不移除缓存日志
                if (records.size() > 0) {
                    retryRecords.addAll(records);
                    needRetry = true;
                    if (flushTasks.size() == 0) {
                        scheduleFlush();
                    }
                } else {
                    needRetry = false;
                }
            }
        }
    }

    @Override
    public boolean canUploadSyncLog() {
        return uploadConfig != null && uploadConfig.isEnabled()
                && LogUtils.isNetworkAvailable(context);
    }

    /**
     * Returning 0 removes the random part from the inherited computeBackoff, leaving exactly 2, 4
     * or 8 minutes.
     */
    @Override
    protected long randomBackoffMs() {
        return 0;
    }

    @Override
    protected void triggerFlush() {
        syncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                tryUpload(true);
            }
        });
    }

    /**
     * Cancels every queued FlushTimeoutTask on delayHandler, then registers and posts a single new
     * one. Example: needRetry with a draw of 1500 gives 2000 + 1500 = 3500 ms, and a server
     * interval of 10 s raises that to 10000 ms.
     */
    private void scheduleFlush() {
        while (flushTasks.size() > 0) {
            try {
                Runnable pendingToFlushTask = flushTasks.poll(0, TimeUnit.MILLISECONDS);
                if (pendingToFlushTask != null) {
                    delayHandler.removeCallbacks(pendingToFlushTask);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        FlushTimeoutTask toFlush = new FlushTimeoutTask();
        flushTasks.add(toFlush);

        long delayTime = baseDelayMs;
        if (needRetry) {
            // nextInt(3000) gives 0..2999, and % 2999 folds 2999 to 0, so the jitter ranges over
            // 0..2998 ms.
            delayTime += new Random(System.currentTimeMillis()).nextInt((int) randomDelayMs) % (randomDelayMs - 1);
        }
        // 如果服务端下发同步日志上传间隔调度, 则以服务端为准
        delayHandler.postDelayed(toFlush, Math.max(delayTime, syncIntervalSec *1000));
    }

    private void enqueueLog(XmLogger.Builder builder) {
        syncExecutor.execute(new LogEnqueueTask(builder));
    }

    /**
     * 上报上传成功的日志
     */
    private static void markUploadSuccess(List<LogRecord> records) {
        if (records.size() > 0) {
            for (LogRecord record : records) {
                if (record != null) {
                    XmLogger.Builder builder = record.builder;
                    if (builder != null) {
                        logRealtimeUploadResult(builder, "0", "success");
                    }
                }
            }
        }
    }

    /**
     * While a retry waits on its timer, calls return without rescheduling, so the jittered delay
     * is kept. Otherwise the flush timer is reset, and a non-forced call within asyncGapMs of
     * lastUploadTime is dropped: with a 100 ms gap, a call 50 ms after the last one is skipped.
     * Only non-forced uploads update lastUploadTime.
     */
    private synchronized void tryUpload(boolean force) {
        long now = System.currentTimeMillis();
        // 有重试待发送
        if (needRetry) {
            if (flushTasks.size() != 0) {
                return;
            }
        }

        // 如果此时发现没有FlushTask, 说明待发送日志的Task没有被创建
        scheduleFlush();

        // 在tryUpload的时候一定会触发scheduleFlush确保定时flush的任务被保留
        if (!force && now - lastUploadTime < asyncGapMs) {
            return;
        }

        // A batch is queued only when a config exists, is enabled and the network is available;
        // otherwise records wait for the next flush tick.
        if (canUploadSyncLog()) {
            if (!force) {
                lastUploadTime = now;
            }
            uploadExecutor.execute(new UploadBatchTask());
        }
    }

    /**
     * Posts the bytes as the multipart part named log and applies server-driven settings from the
     * response headers. It returns true only when the response is successful and the integer read
     * from its JSON body is 0. Every other outcome passes a failure to reportUploadState and
     * returns false, and the response is closed in all cases.
     */
    private boolean doUpload(List<LogRecord> records, byte[] data,
                             UploadDebugLogger.UploadInfo uploadInfo) {
        Response response = null;
        try {
            configureHttpClient();
            final Request2.RequestBuilder request = HttpManager.getInstance().newRequest(getRealtimeUrl());
            request.addPart("log", null, data);
            response = request.execute();

            for (LogRecord r : records) {
                if (r != null) {
                    r.uploading = true;
                }
            }

            // An empty or absent value resets syncIntervalSec to 0, while an unparseable one keeps
            // the previous interval.
            String serverDrivenIntervalStr = response.header("", null);

            if (TextUtils.isEmpty(serverDrivenIntervalStr)) {
                syncIntervalSec = 0;
            } else {
                try {
                    syncIntervalSec =Integer.parseInt(serverDrivenIntervalStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A comma-separated value here replaces XmLogger's sync close types.
            String syncCloseTypes = response.header("", null);
            if (syncCloseTypes != null) {
                List<String> types = Arrays.asList(syncCloseTypes.split(","));
                if (types.size() > 0) {
                    XmLogger.Control.setSyncCloseTypes(types);
                }
            }


            // 异步日志上传时间间隔
            String asyncGapStr = response.header("x-xlog-async-gap", null);
            if (asyncGapStr != null) {
                try {
                    int asyncGap = Integer.parseInt(asyncGapStr);
                    if (asyncGap >= 0) {
                        asyncGapMs = asyncGap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Any value other than true clears the not-send flag; an absent header leaves the flag
            // unchanged.
            String notSend = response.header("", null);
            if (notSend != null) {
                if ("true".equals(notSend)) {
                    XmLogger.Control.setSyncLogNotSend(true);
                } else {
                    XmLogger.Control.setSyncLogNotSend(false);
                }
            }

            int code = response.code();
            Map<String, String> headers = null;
            if (UploadDebugLogger.getInstance().isEnabled()) {
                headers = UploadDebugLogger.headersToMap(response.headers());
            }

            String body = null;
            if (response != null && response.isSuccessful()) {
                body = response.body().string();
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.getInt("") == 0) {
                    // 上传成功后，删除持久化数据库和内存缓存
                    return true;
                } else {
                    reportUploadState("1", "response success ret : " + jsonObject.getInt(""), records);
                }
            } else if (response != null){
                reportUploadState("1", "response code : " + response.code(), records);
            }

            // Debug info is printed only on the non-success paths that reach this point; a
            // successful return skips it.
            if (uploadInfo != null) {
                uploadInfo.realtime = true;
                uploadInfo.url = getRealtimeUrl();
                uploadInfo.statusCode = code;
                uploadInfo.returnData = body;
                uploadInfo.setHeaders(headers);
                UploadDebugLogger.getInstance().printIfMatched(uploadInfo);
            }
        } catch (IOException e) {
            reportUploadState("1", firstLine(e.getMessage()), records);
        } catch (Exception e) {
            reportUploadState("1", firstLine(e.getMessage()), records);
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return false;
    }

    /**
     * Returns the text before the first newline, or an empty string for null or empty input.
     * Example: "timeout\nat X" gives "timeout", and a message that starts with a newline gives an
     * empty string.
     */
    private static String firstLine(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        if (msg.contains("\n")) {
            String[] lines = msg.split("\n");
            if (lines != null && lines.length > 0) {
                msg = lines[0];
            }
        }
        return msg;
    }

    /**
     * Hands a copy to deleteUploadedRecords on syncExecutor and clears the caller's list at once,
     * so the finally block of UploadBatchTask finds no records to retry.
     */
    private void requeueRecords(List<LogRecord> records) {
        if (records == null || records.size() == 0) {
            return;
        }

        final List<LogRecord> copy = new ArrayList<>(records);
        records.clear();

        syncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                deleteUploadedRecords(copy);
            }
        });
    }


    @Override
    public void uploadSyncLog(XmLogger.Builder builder) {
        enqueueLog(builder);
    }
}
