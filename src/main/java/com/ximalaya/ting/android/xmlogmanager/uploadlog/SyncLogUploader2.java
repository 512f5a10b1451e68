/*
 * Batches log builders for real-time upload. uploadSyncLog hands each builder to a single producer
 * thread, which puts it on a bounded queue and calls flush. flush either throttles through delayed
 * Handler posts or passes an UploadRunnable to a one-thread worker pool. The worker drains the
 * queue into newline-separated text, prefixes the global JSON, gzips and encrypts it, and
 * sendBatch posts it and applies server headers. Failures raise uploadLevel, which computeBackoff
 * turns into a delay, and a successful response resets it to zero.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.httpclient.HttpClientConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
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

/*
    同步日志上传：生产线程入队，工作线程批量发送
 */
class SyncLogUploader2 extends UploadSchedulerBase{
    private Context context;
    private Handler handler;

    private static int retryDelayMs = 20000;

    private static boolean sendDirectly = false;
    private static int retryThreshold = 5;
    private static int jitterBoundMs = 60000;
    private UploadConfig config;
    private ExecutorService threadExecutor;
    /**
     * The server can replace this value through the x-xlog-async-gap response header; zero turns
     * off both the flush throttle and scheduleFlush.
     */
    private long asyncGapMs = 100;//多长时间上传一次日志
    /**
     * The queue is bounded to 200 entries at construction, so producer puts block while it is
     * full.
     */
    private BlockingQueue<LogTask> logQueue;
    /**
     * Holds the logs of the batch currently being sent, so that each one can be reported as a
     * success or a failure before the list is cleared.
     */
    private ArrayList<LogTask> pendingTasks = new ArrayList<>(50);
    /**
     * Set when flush posts a delayed run, and cleared by that run and at the end of every
     * UploadRunnable; while it is set, non-immediate flushes return early.
     */
    private boolean flushScheduled = false;   // 是否已安排延迟 flush
    /**
     * Server-supplied minimum number of seconds between uploads; zero means no interval was given,
     * and the backoff rules apply instead.
     */
    private int intervalSeconds;

    SyncLogUploader2(Context context, UploadConfig config, Handler handler){
        this.config = config;
        getRealtimeUrl();
        // Enqueueing happens on this single thread, so a caller of uploadSyncLog never blocks on a
        // full queue.
        threadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "同步日志生产线程");
            }
        });
        initExecutor();
        logQueue = new LinkedBlockingQueue<>(200);
        this.context = context;
        this.handler = handler;
    }
    private ThreadPoolExecutor workerExecutor;

    /**
     * Posted by scheduleFlush as a single shared instance, so removeCallbacks can replace any
     * pending copy; it runs a throttled, non-immediate flush.
     */
    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush(false);
        }
    };

    private void submitLog(XmLogger.Builder builder){
        LogTask logTask = new LogTask(builder);
        threadExecutor.execute(new EnqueueRunnable(logTask));
    }

    private static class LogTask {
        XmLogger.Builder builder;

        LogTask(XmLogger.Builder builder) {
            this.builder = builder;
        }
    }

    private class EnqueueRunnable implements Runnable {
        LogTask task;
        EnqueueRunnable( LogTask task){
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // put blocks while 200 logs are waiting, which holds back the producer thread
                // instead of dropping the log.
                logQueue.put(task);
                boolean isImmediate = task!=null && task.builder!=null && task.builder.isUploadAtOnce();
                // 立即模式立刻上传；延迟模式若没有已安排的延迟 flush 才触发一次 flush
                if (isImmediate || !flushScheduled) flush(isImmediate);
            } catch (InterruptedException e) {
                // If the wait is interrupted, the log goes to the async logger and its state is
                // reported as "1" with the first line of the message.
                XmLogger.log(task.builder);
                reportUploadState(task.builder,"1",firstLine(e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    // 结合上报延时控制的同步日志上传逻辑。
    private void scheduleFlush(){
        // Removing the old callback before posting keeps at most one flushTask pending; with the
        // default gap of 100 ms the retry comes after 3100 ms.
        if (handler !=null && asyncGapMs>0 && logQueue.size()>0) {
            handler.removeCallbacks(flushTask);
            handler.postDelayed(flushTask, asyncGapMs+3000);
        }
    }
    /**
     * Must run before pendingTasks is cleared in sendBatch, because it reports state "0" for each
     * log in the batch just sent.
     */
    private void markPendingSucceeded(){
        if(pendingTasks.size()>0){
            for(LogTask task : pendingTasks){
                reportUploadState(task.builder,"0","success");
            }
        }
    }
    /**
     * Synchronized because it is called from the producer thread, the Handler thread and the
     * worker thread at the end of sendBatch.
     */
    private synchronized void flush(boolean isImmediate){
        boolean inFlight;
        inFlight = flushScheduled;
        // 非立即发送，且已安排了延迟 flush 则直接返回
        if (!isImmediate && inFlight) {
            return;
        }
        // 按 asyncGapMs 节流
        if (!isImmediate) {
            if (asyncGapMs > 0) {
                // Example: with asyncGapMs 100 and a last upload 40 ms ago, delay is -60, so a run
                // is posted 60 ms later and this call returns.
                long delay = System.currentTimeMillis() - (lastUploadTime + asyncGapMs);
                if (delay < 0) {
                    if (handler != null) {
                        flushScheduled = true;
                        // 延时
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flushScheduled = false;
                                flush(false);
                            }
                        }, Math.abs(delay));
                    }
                    return;
                }
            }
            // Only a first-ever non-immediate flush sets the time here, so the throttle has a
            // base; afterwards sendBatch keeps it updated.
            if (lastUploadTime <= 0) {
                lastUploadTime = System.currentTimeMillis();
            }
        }
        // The worker pool has one thread and an unbounded queue, so uploads run one at a time in
        // submission order.
        workerExecutor.execute(new UploadRunnable(isImmediate));
    }

    private class UploadRunnable implements Runnable {
        private boolean forceSync;
        public UploadRunnable(boolean forceSync) {
            this.forceSync = forceSync;
        }
        @Override
        public void run() {
            try {
                // Several runnables can be queued for one batch; any that find the queue already
                // drained exit here.
                if (logQueue.size() <= 0) {
                    return;
                }
                // 不满足上传条件时处理积压并延后发送
                if (!shouldUpload(forceSync)) {
                    // 积压超过上限时，超出部分转为异步日志或直接丢弃
                    int limitSize = 150;
                    // Only logs beyond the 150 newest are handled here; when async logging is off
                    // they are reported as "5" and dropped.
                    if (logQueue.size() > limitSize) {
                        if(!XmLogger.Control.isEnableAsyncLog()){
                            while (logQueue.size() > limitSize) {
                                LogTask tmp = logQueue.take();
                                reportUploadState(tmp.builder,"5","more than max cache");
                            }
                            return;
                        }
                        while (logQueue.size() > limitSize) {
                            LogTask tmp = logQueue.take();
                            XmLogger.log(tmp.builder);
                            // State "3" marks a log held back by the server interval and "2" one
                            // held back by backoff or conditions; in both cases it is re-logged
                            // asynchronously.
                            if(lastUploadTime>0&&intervalSeconds>0){
                                reportUploadState(tmp.builder,"3","delay log");
                            } else {
                                reportUploadState(tmp.builder,"2","delay log");
                            }
                        }
                    }
                    scheduleFlush();
                    return;
                }
                pendingTasks.clear();
                StringBuilder builder = new StringBuilder();
                int MB50 = 50 * 1024 * 1024;
                // The limit counts characters of the builder, not bytes, and is checked before
                // each append, so one large log can push the batch past it.
                while (logQueue.size() > 0 && builder.length() < MB50) {
                    LogTask tmp = logQueue.take();
                    pendingTasks.add(tmp);
                    String logStr = tmp.builder.buildLogStr();
                    builder.append(logStr);
                    if (!logStr.endsWith("\n")) {
                        builder.append("\n");
                    }
                }
                if (builder.length() <= 0) {
                    return;
                }
                Global global = null;
                UploadDebugLogger.UploadInfo uploadInfo = null;
                try {
                    global = config.getGlobal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String json = null;
                short globalLength = 0;
                if (global != null) {
                    json = LogUtils.buildGlobalJson(global);
                    try {
                        // The byte length of the global JSON is cast to short for the gzip header,
                        // so the receiver can split the global part from the log lines.
                        globalLength = (short) json.getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                String log = "";
                if (json != null) {
                    log = json + builder.toString();
                } else {
                    log = builder.toString();
                }
                if (UploadDebugLogger.getInstance().isEnabled()) {
                    uploadInfo = new UploadDebugLogger.UploadInfo();
                    uploadInfo.uploadData = log;
                }
                byte[] logPayload = LogUtils.gzipCompressWithHeader(log, globalLength, "UTF-8");
                if (logPayload == null) {
                    return;
                }
                String key = config.getSecretKey();
                // A missing secret key is treated as an empty key rather than skipping encryption.
                key = key == null ? "" : key;
                Crypto.encrypt(logPayload, key);
                sendBatch(logPayload, uploadInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // 允许再次调度 flush
                flushScheduled = false;
            }

        }
    }

    private void sendBatch(byte[] data, final UploadDebugLogger.UploadInfo  uploadInfo) {
        // Set before the request is made, so the throttle and the interval count from when the
        // send started, whatever its outcome.
        lastUploadTime = System.currentTimeMillis();
        Response st = null;
        String returnData = null;
        try {
            configHttpClient();
            resetBackoff();
            com.ximalaya.ting.httpclient.Request2.RequestBuilder request =
                    com.ximalaya.ting.httpclient.HttpManager.getInstance().newRequest(getRealtimeUrl());
            request.addPart("log", null, data);
            st = request.execute();

            // 从响应头读取间隔秒数
            String headerValue = st.header("", null);
            // A missing value resets the interval to zero; an unparsable value leaves the previous
            // interval in place.
            if (TextUtils.isEmpty(headerValue)) {
                intervalSeconds = 0;
            } else {
                try {
                    intervalSeconds = Integer.parseInt(headerValue);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            String xhe = st.header("",null);
            if(xhe!=null){
                // The value is a comma-separated list of log types handed to XmLogger.Control as
                // the types closed for sync sending.
                List<String> types = Arrays.asList(xhe.split(","));
                if(types.size()>0){
                    XmLogger.Control.setSyncCloseTypes(types);
                }
            }
            String gap = st.header("x-xlog-async-gap", null);
            if (gap!=null){
                try{
                    int g = Integer.parseInt(gap);
                    // Negative gaps are ignored, and zero is accepted, which removes the throttle.
                    if(g >= 0) asyncGapMs = g;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // 从响应头部读取是否不再发送同步日志
            String sync = st.header("", null);
            if(sync!=null){
                // Any value other than "true" re-enables sync sending; if the header is absent,
                // the current setting is kept.
                if("true".equals(sync)){
                    XmLogger.Control.setSyncLogNotSend(true);
                } else {
                    XmLogger.Control.setSyncLogNotSend(false);
                }
            }

            int responseCode = st.code();
            Map responseHeaders = null;
            if (UploadDebugLogger.getInstance().isEnabled()) {
                responseHeaders = UploadDebugLogger.headersToMap(st.headers());
            }
            if (st != null && st.isSuccessful()) {
                returnData =  st.body().string();
                JSONObject response = new JSONObject(returnData);
                // An HTTP success still counts as a failure unless the JSON return code is zero;
                // only then is uploadLevel reset.
                if (response.getInt("") != 0) {
                    recordFailure("1", "response success ret : " + response.getInt(""));
                } else {

                    uploadLevel = 0;
                    markPendingSucceeded();
                }
            } else {
                if (st != null) {
                    recordFailure("1", "response code : " + st.code());
                }
            }
            // Cleared after success or failure handling, because both read pendingTasks to report
            // each log.
            pendingTasks.clear();
            if (uploadInfo != null) {
                uploadInfo.realtime = true;
                uploadInfo.url = getRealtimeUrl();
                uploadInfo.statusCode = responseCode;
                uploadInfo.returnData = returnData;
                uploadInfo.setHeaders(responseHeaders);
                UploadDebugLogger.getInstance().printIfMatched(uploadInfo);
            }
        } catch (IOException e) {
            recordFailure("1", firstLine(e.getMessage()));
        } catch (Exception e) {
            recordFailure("1", firstLine(e.getMessage()));
        } finally {
            if(pendingTasks.size()>0){
                pendingTasks.clear();
            }
            if (st != null) {
                st.close();
            }
            // 队列里还有积压时继续发送；其中有立即上传的日志则立即发送
            if(logQueue.size() > 0){
                boolean hasImmediate = false;
                try {
                    // The loop is inside try so that an exception thrown while walking the queue,
                    // which other threads may be changing, cannot stop the follow-up flush.
                    for (LogTask t : logQueue) {
                        if (t != null && t.builder != null && t.builder.isUploadAtOnce()) {
                            hasImmediate = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flush(hasImmediate);
            }
        }
    }
    /**
     * Returns "" for null or empty input and the text before the first newline otherwise; for
     * example, "timeout\nat ..." gives "timeout".
     */
    private static String firstLine(String str){
        if(TextUtils.isEmpty(str)){
            return "";
        }
        if(str.contains("\n")){
            String[] list = str.split("\n");
            if(list!=null&&list.length>0){
                return list[0];
            }
        }
        return str;
    }

    /**
     * 判断当前是否允许发送一批同步日志。
     * 服务器下发了间隔秒数时，按上次上传时间加该间隔判断；否则按退避时间和网络状态判断。
     */
    private boolean shouldUpload(boolean forceUpload) {
        // Immediate mode skips the interval and the backoff, but still needs an enabled config and
        // a network.
        if (forceUpload) {
            // 立即模式一律发送
            return canUploadSyncLog();
        }

        if (lastUploadTime>0&&intervalSeconds>0) {
            // Example: with an interval of 30 s and a last upload 10 s ago, the result is 20000,
            // so the upload waits; this path does not check the network.
            final long delayCurrentPushTime = lastUploadTime + intervalSeconds * 1000 - System.currentTimeMillis();
            return delayCurrentPushTime <= 0;
        }
        // 延时模式:
        return isTimeToUpload() && canUploadSyncLog();
    }
    private void initExecutor() {
        // A single worker thread that exits after 2 s idle, since the core thread may time out,
        // and is recreated on the next submit.
        workerExecutor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "");
                    }
                });
        workerExecutor.allowCoreThreadTimeOut(true);
    }
    /**
     * 记录一次上传失败：开启异步日志时把待发日志转为异步日志并上报状态，然后提升退避等级并安排下次 flush
     * @param status 错误码
     * @param errorMsg 错误信息
     */
    private void recordFailure(String status, String errorMsg) {
        // Failed logs are resent through the async logger only when async logging is enabled;
        // otherwise they are not reported one by one.
        if(XmLogger.Control.isEnableAsyncLog() && pendingTasks.size()>0){
            for(LogTask task : pendingTasks){
                //日志重发
                XmLogger.log(task.builder);
                reportUploadState(task.builder,status,errorMsg);
            }
        }
        // Each failure raises the level that computeBackoff uses, and scheduleFlush posts a retry
        // if logs are still waiting.
        uploadLevel++;
        scheduleFlush();
    }
    /**
     * Reinitializes the HttpManager singleton before every send, using the config's OkHttpClient
     * when there is one and the default configuration otherwise.
     */
    private void configHttpClient() {
        final OkHttpClient client = config != null ? config.getOkHttpClient() : null;
        if (client == null) {
            com.ximalaya.ting.httpclient.HttpManager.getInstance().init(HttpClientConfig.getInstance(context));
        } else {
            HttpClientConfig.Builder builder = new HttpClientConfig.Builder(context);
            builder.setClient(client);
            HttpClientConfig config = builder.build();
            com.ximalaya.ting.httpclient.HttpManager.getInstance().init(config);
        }
    }

    // 上报单条日志的实时上传状态
    private static void reportUploadState(XmLogger.Builder builder, String state, String errorMsg) {
        // Nothing is reported unless there is a builder, a non-empty state and a non-null message.
        if (builder != null && !TextUtils.isEmpty(state) && errorMsg != null) {
            int metaId = 0;
            String logContent = builder.getLogContent();
            // metaId is read only when the content parses as JSON containing that key; otherwise 0
            // is sent.
            if (logContent != null && logContent.contains("metaId")) {
                try {
                    metaId = new JSONObject(logContent).optInt("metaId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            XmLogger.log(XmLogger.Builder.buildLog("xlogMonitor", "realtimeUpload").putString("state", state)
                    .putString("type", builder.getType()).putString("subType", builder.getSubType())
                    .putInt("metaId", metaId).putString("errorMsg", errorMsg));
        }
    }

    // 日志上报器判定是否已到可发送时间
    @Override
    protected boolean isTimeToUpload() {
        // backoffUntil is recomputed only while it is zero or less, so one computed delay is
        // reused until something resets it.
        if (backoffUntil <= 0) {
            computeBackoff();
        }
        // 是否满足上传条件
        return System.currentTimeMillis() >= (backoffUntil + lastUploadTime);
    }
    // 计算“可发送时间（ms）”
    @Override
    protected void computeBackoff() {
        int level = uploadLevel;
        // Unless sendDirectly is set, the first retryThreshold failures cause no delay; with
        // uploadLevel 6 the level is 1, giving 20000 ms plus jitter.
        level = level - (SyncLogUploader2.sendDirectly ? 0 : retryThreshold);
        // A threshold of -1 turns backoff off completely.
        level = retryThreshold == -1 ? 0 : level;
        if (level <= 0) {
            // 立即可发
            backoffUntil = 0;
        } else if (level == 1) {
            backoffUntil = (retryDelayMs) + randomBackoffMs();
        } else if (level == 2) {
            // 指数退避 + 抖动
            backoffUntil = (2 * retryDelayMs) + randomBackoffMs();
        } else if (level >= 3) {
            // 再升一级
            backoffUntil = (4 * retryDelayMs) + randomBackoffMs();
        }
    }
    // 判断同步日志能否发送 实时接口
    @Override
    protected boolean canUploadSyncLog() {
        // Sync logs go out only with a non-null, enabled config and an available network.
        if (config == null || !config.isEnabled() || !LogUtils.isNetworkAvailable(context)) {
            return false;
        }
        return true;
    }

    @Override
    protected long randomBackoffMs() {
        // nextInt gives 0 to 59999, and taking the remainder by 59999 maps the top value to 0, so
        // the jitter ranges from 0 to 59998 ms.
        long random = new Random(System.currentTimeMillis()).nextInt(jitterBoundMs)%(jitterBoundMs-1);
        return random;
    }

    @Override
    protected void triggerFlush() {
        // An immediate flush skips both the pending-flush check and the gap throttle.
        flush(true);
    }
    // 同步日志：生产入口，放入线程提交生产
    @Override
    public void uploadSyncLog(XmLogger.Builder builder) {
        // Returns at once; building the task and enqueueing it happen on the producer thread.
        submitLog(builder);
    }
}
