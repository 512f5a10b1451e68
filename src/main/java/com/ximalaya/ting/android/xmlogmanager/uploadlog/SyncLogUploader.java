/*
 * Carries debug-mode single logs to a server one entry at a time. onDebugLog splits a raw string
 * on "&&" into a LogEntry. A task on a cached pool puts that entry into a bounded queue of 150,
 * and each successful put hands a SyncWorker to a one-thread executor. The worker drains the
 * queue, attaches common fields from the host's Global and posts each entry with a blocking
 * request. setDebugMode is static and acts on the most recently constructed instance, whose
 * fetchDeviceConfig asks a config service which type/subType pairs to watch and passes them to
 * XmLogger.Control. Both request paths reinitialize the shared HttpManager first.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpManager;
import com.ximalaya.ting.httpclient.Request2;
import com.ximalaya.ting.httpclient.ResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试专用上报器
 */
class SyncLogUploader extends UploadSchedulerBase {

    /**
     * Static flag read by the device-config callback; the fetched filter is applied only if this
     * is true when the response arrives.
     */
    protected static boolean debugMode;
    /**
     * Last constructed uploader; setDebugMode starts its config fetch through this, so each new
     * constructor call replaces the target.
     */
    private static SyncLogUploader instance;
    private UploadConfig host;

    private Context context;
    private ExecutorService executor;
    /**
     * Entries waiting for upload, capped at 150; QueuePutTask blocks on put while it is full.
     */
    private BlockingQueue<LogEntry> pendingLogs;
    /**
     * Created lazily by runSyncWorker; it runs at most one SyncWorker at a time, so entries are
     * uploaded in queue order.
     */
    private ThreadPoolExecutor syncExecutor;


    public SyncLogUploader(Context context, UploadConfig host) {
        this.host = host;
        this.context = context;
        // Runs QueuePutTask so the caller of onDebugLog does not block on a full queue.
        this.executor = Executors.newCachedThreadPool();
        this.pendingLogs = new LinkedBlockingQueue<>(150);
        instance = this;
    }

    /**
     * Re-inits the process-wide HttpManager before a request: with the host's OkHttpClient when
     * one is supplied, otherwise with the default config for this context. A null host counts as
     * having no client.
     */
    private void refreshHttpClient() {
        HttpClientConfig httpClientConfig;
        OkHttpClient httpClient = host != null ? host.getOkHttpClient() : null;
        if (httpClient == null) {
            httpClientConfig = HttpClientConfig.getInstance(context);
            HttpManager.getInstance().init(httpClientConfig);
        } else {
            HttpClientConfig.Builder builder = new HttpClientConfig.Builder(context);
            builder.setClient(httpClient);
            httpClientConfig = builder.build();
            HttpManager.getInstance().init(httpClientConfig);
        }
    }

    /**
     * Turns a "&&"-separated string into a LogEntry. A part starting with logStr= (any case) gives
     * the body text, a part starting with c= is parsed as a JSON object into the params map, and
     * every other part is kept in the head, each followed by "&&". E.g.
     * "type=play&&subType=ad&&c={"k":1}&&logStr={}" gives type play, subType ad, head
     * "type=play&&subType=ad&&", params {k=1} and logStr "{}". Any parse error drops the whole
     * string.
     */
    private void parseDebugLog(String debugLog) {
        try {
            String[] logs = debugLog.split("&&");
            // A string with no "&&" separator is ignored entirely.
            if (logs.length <= 1)
                return;

            String param = null;
            String value = null;
            String type = null;
            String subType = null;
            String logStr = null;
            StringBuilder head = new StringBuilder(16);
            Map<String, Object> map = null;
            for (int pos = 0, l = logs.length; pos < l; ++pos) {
                param = logs[pos];
                if (param == null)
                    continue;
                // Offset 7 is the length of "logStr=", which is matched without regard to case.
                if (param.toLowerCase().startsWith("logStr=".toLowerCase())) {
                    logStr = param.substring(7);
                } else if (param.startsWith("c=")) {
                    value = param.substring(2);
                    JSONObject json = new JSONObject(value);
                    map = new HashMap<>(4);
                    String key;
                    Object obj;
                    Iterator<String> keySetIterator = json.keys();
                    while (null != keySetIterator && keySetIterator.hasNext()) {
                        key = keySetIterator.next();
                        obj = json.get(key);
                        map.put(key, obj == null ? "" : obj);
                    }
                } else {
                    head.append(param).append("&&");
                    // Only the first type= and subType= values are kept, but every such part still
                    // goes into the head.
                    if (param.startsWith("type=") && type == null) {
                        type = param.substring(5);
                    } else if (param.startsWith("subType=") && subType == null) {
                        subType = param.substring(8);
                    }
                }
            }

            Map<String, Object> data = new HashMap<>();
            if (null != map && map.size() > 0)
                data.putAll(map);

            // type and subType stay null when their parts are absent, and buildUploadUrl then
            // formats them as the text "null".
            LogEntry entry = new LogEntry(type, subType, head, data, logStr);
            enqueueLog(entry);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the entry to the cached pool while sync logging is enabled. Otherwise the pool is shut
     * down, and because isShutdown then stays true, all later entries are dropped even if sync
     * logging is enabled again.
     */
    private void enqueueLog(LogEntry entry) {
        if (XmLogger.Control.isEnableSyncLog() && !executor.isShutdown()) {
            QueuePutTask queuePutTask = new QueuePutTask(pendingLogs, entry);
            executor.submit(queuePutTask);
        } else {
            executor.shutdown();
        }
    }

    /**
     * Puts one entry into the queue and then schedules a drain. It retries after a failure only
     * while single-log debug mode is on; if that mode is off at the start, the entry is discarded
     * without being queued.
     */
    private class QueuePutTask implements Callable<Void> {
        private BlockingQueue<LogEntry> queue;
        private LogEntry entry;

        public QueuePutTask(BlockingQueue<LogEntry> queue, LogEntry entry) {
            this.queue = queue;
            this.entry = entry;
        }

        @Override
        public Void call() {
            boolean putSuccessful = false;
            while (!putSuccessful && XmLogger.Control.isSingleLogDebug()) {
                try {
                    // put blocks while the queue holds 150 entries, and the drain is scheduled
                    // only after the entry is actually in the queue.
                    queue.put(entry);
                    runSyncWorker();
                    putSuccessful = true;
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Drains the queue until it is empty, uploading entries one by one. Repeated puts can queue
     * several workers, and a worker that finds the queue already empty returns at once.
     */
    private class SyncWorker implements Runnable {
        @Override
        public void run() {
            while (pendingLogs.size() > 0) {
                LogEntry l = null;
                try {
                    // Only this single-thread executor removes entries, so a non-zero size means
                    // take will not wait.
                    l = pendingLogs.take();
                    Global global = null;
                    try {
                        // A missing host or a failing getGlobal is caught here, and the entry
                        // already taken is skipped without upload.
                        global = host.getGlobal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null == global) {
                        continue;
                    }
                    // Refreshes the global fields before they are serialized into the common JSON
                    // sent with the entry.
                    global.checkAppId();
                    global.checkDeviceId();
                    global.checkVersion();
                    global.checkChannel();
                    String common = global.createJsonStr();
                    uploadLog(l, common);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }


    /**
     * Asks the device-config service for the type/subType pairs enabled for this app and device.
     * The request is asynchronous, and only onCacheSuccess acts on its result; errors and failures
     * are ignored.
     */
    private void fetchDeviceConfig() throws Exception {
        if (host == null) {
            return;
        }
        refreshHttpClient();

        Map<String, Object> params = new HashMap<>(3);
        Global global = host.getGlobal();
        params.put("appId", global.getAppId());
        params.put("deviceId", global.getDeviceId());
        params.put("os", "android");

        String url = "http://config.example/mermaid-data-manager/api-public/deviceConfig";
        Request2.RequestBuilder requestBuilder = HttpManager.getInstance().newRequest(url);
        requestBuilder.setParams(params);
        requestBuilder.enqueue(new ResponseHandler() {
            @Override
            protected void onError(Exception e) {

            }

            @Override
            protected void onFailure(int statusCode, Object failedResult) {

            }

            @Override
            protected void onCacheSuccess(int statusCode, Object responseObj) {
                if (!(responseObj instanceof String))
                    return;
                String response = (String) responseObj;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray dataArray = object.optJSONArray("data");
                    if (null == dataArray || dataArray.length() <= 0) {
                        return;
                    }
                    // Builds a list such as "play&ad,*&*," for the items {type:play, subType:ad}
                    // and {}. Empty fields become "*" and each pair ends with a comma.
                    StringBuilder sb = new StringBuilder(dataArray.length() * 4 + 1);
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = (JSONObject) dataArray.get(i);
                        String type = item.optString("type");
                        if ("".equals(type))
                            type = "*";
                        String subType = item.optString("subType");
                        if ("".equals(subType))
                            subType = "*";

                        sb.append(type).append("&").append(subType).append(",");
                    }
                    // The filter is applied only if debug mode is still on when the response
                    // arrives.
                    if (!debugMode)
                        return;
                    XmLogger.Control.setIfDebugSingleLog(true, sb.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the static flag and passes it to XmLogger.Control without a filter. When debug is
     * turned on and an instance exists, it then fetches the filter from the server; errors from
     * that fetch are printed, not thrown.
     */
    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
        XmLogger.Control.setIfDebugSingleLog(isDebug, null, null);
        if (isDebug && null != instance) {
            try {
                instance.fetchDeviceConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Submits a SyncWorker to an executor created on first use, with zero core threads, one
     * maximum thread and an unbounded queue. Workers therefore run one after another on a single
     * named thread, which ends as soon as it is idle.
     */
    private void runSyncWorker() {
        if (null == syncExecutor) {
            synchronized (this) {
                if (null == syncExecutor) {
                    syncExecutor = new ThreadPoolExecutor(
                            0
                            , 1
                            , 0L
                            , TimeUnit.MILLISECONDS
                            , new LinkedBlockingQueue<Runnable>()
                            , new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "xmlog 同步线程");
                        }
                    });
                }
            }
        }
        syncExecutor.execute(new SyncWorker());
    }

    /**
     * Posts one entry synchronously on the worker thread. The body is a JSON object with head (the
     * head string, plus c= and the params JSON when params exist), common (parsed from the given
     * JSON) and logStr (parsed as a JSON object). It goes to the URL built from the entry's type
     * and subType. Any exception is printed and the entry is not retried.
     */
    private void uploadLog(LogEntry entry, String common) {
        try {
            refreshHttpClient();

            JSONObject logJson = new JSONObject();
            Map<String, Object> params = entry.params;
            int statusCode = 200;
            Map<String, String> headers = null;
            String content = null;
            Response response = null;
            if (params != null && params.size() > 0) {
                // Appending changes the entry's own head builder.
                entry.head.append("c=").append(new JSONObject(entry.params).toString());
            }
            logJson.put("head", entry.head.toString());
            logJson.put("common", new JSONObject(common));
            logJson.put("logStr", new JSONObject(entry.logStr));
            Request2.RequestBuilder requestBuilder = HttpManager.getInstance().newRequest(buildUploadUrl(entry.type, entry.subType));
            requestBuilder.setBody(logJson.toString());
            response = requestBuilder.execute();
            // Read before the success check so that a failed response still reports its code to
            // the debug logger.
            statusCode = response.code();
            if (UploadDebugLogger.getInstance().isEnabled()) {
                headers = UploadDebugLogger.headersToMap(response.headers());
            }
            if (null != response && response.isSuccessful()) {
                content = response.body().string();
                Log.i("debugLog", "上报成功" + content);
            } else {
                if (null != response) {
                    // Failed responses are closed here because their body is never read.
                    response.close();
                }
                Log.e("debugLog", "上报失败！");
            }

            // Records the attempt for the upload debug logger, marked as not realtime, with the
            // headers captured above while it was enabled.
            if (UploadDebugLogger.getInstance().isEnabled()) {
                UploadDebugLogger.UploadInfo uploadInfo = new UploadDebugLogger.UploadInfo();
                uploadInfo.realtime = false;
                uploadInfo.uploadData = logJson.toString();
                uploadInfo.url = buildUploadUrl(entry.type, entry.subType);
                uploadInfo.statusCode = statusCode;
                uploadInfo.returnData = content;
                uploadInfo.setHeaders(headers);
                UploadDebugLogger.getInstance().printIfMatched(uploadInfo);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts type and subType into the query string as they are, without URL encoding.
     */
    public String buildUploadUrl(String type, String subType) {
        String urlFormat = "http://ops.example/xlog-metadata-manager/api/checkout/v1?type=%s&subType=%s";
        return String.format(urlFormat, type, subType);
    }

    /**
     * The type and subType arguments are not used; both are read from debugLog itself.
     */
    public void onDebugLog(String type, String subType, String debugLog) {
        parseDebugLog(debugLog);
    }

    /**
     * One parsed log: type and subType select the URL, head and params form the head field, and
     * logStr becomes the logStr field.
     */
    private class LogEntry {
        public String type;
        public String subType;
        public StringBuilder head;
        public String logStr;
        Map<String, Object> params;

        public LogEntry(String type, String subType, StringBuilder head, Map<String, Object> params, String logStr) {
            this.type = type;
            this.subType = subType;
            this.head = head;
            this.logStr = logStr;
            this.params = params;
        }
    }
}
