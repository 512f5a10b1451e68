/*
 * Uploads this process's log files to a collector endpoint in size-limited multipart batches,
 * running all network work on one high-priority HandlerThread. Triggers become handler messages: a
 * permission-guarded broadcast or the static triggerUpload (16), the app going to background (18),
 * a self-rearming timer (17), file lists from uploadFileList (8), and 19. Each message ends in
 * flushAndUpload or uploadFiles. Response headers and body write back into shared throttling state
 * (nextDelaySeconds, minIntervalMs, retryDelayMs, lastUploadTime, switchState), which canUploadNow
 * and shouldUploadByInterval read before the next attempt. The constructor must finish first: it
 * creates the handler, registers the receiver, publishes the static instance and arms the first
 * timer.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.manager.FileUtil;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.appstate.AppStateListener;
import com.ximalaya.ting.android.xmutil.appstate.AppStateManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 上传处理
 */
public class LogUploadHandler extends UploadSchedulerBase implements IUploadHandler {

    private static String logTag = "LogUploadHandler";
    /**
     * The constructor prepends the package name, so after construction this holds the full
     * permission a broadcaster must hold to trigger an upload.
     */
    public static String uploadPermission = ".xmlog.XMLOGUPLOAD";

    private Context context;
    private String processName;
    private String cacheDir;
    private String fileDir;
    private String tmpDir;
    private UploadConfig config;
    private UploadMessageHandler handler;
    private final UploadDispatcher syncUploader;
    private final SyncLogUploader debugLogger;

    /**
     * Set at the end of the constructor; triggerUpload goes through the most recently constructed
     * instance.
     */
    private static LogUploadHandler instance;

    /**
     * Filled from the xlog.nextDelay header or the body's nextDelay; canUploadNow clears it back
     * to 0 once the wait has elapsed.
     */
    private int nextDelaySeconds = 0;   //规定x秒后才可再次上报

    //一些下发规则的控制
    /**
     * 服务器定义的事件发生时间发送间隔
     */
    private int minIntervalMs = 15 * 1000;
    /**
     * 上次发送时间
     */
    private long lastSendTime = 0;
    /**
     * Period of the timer message 17; scheduleUpload keeps it at 15000 or more.
     */
    private int retryDelayMs = 0;  // 重试时间的延时或者服务器定义的下次发送时间

    private static int maxFilesPerUpload = 10;
    /**
     * 55 * 1024 = 56320 bytes per batch, except that the first qualifying file is always taken.
     */
    private static int maxTotalBytes = 55 * 1024;
    private String uploadDir;
    /**
     * Static, so it is shared by all instances; it is told the whole file list before each batch
     * is built.
     */
    private static UploadListener uploadListener;

    public LogUploadHandler(Context ctx, final UploadConfig config) {
        this.config = config;
        this.context = ctx;
        processName = Util.getProcessName(context);
        getCollectorUrl();
        String baseDir = getLogBaseDir(ctx);
        // With files dir "/f" and process "p" this gives "/f/xlog_p", "/f/xloggo/xlog_p" and
        // "/f/xloggo/tmp_xlog_p"; flushAndUpload only scans tmpDir.
        cacheDir = baseDir + "/xlog_" + processName;
        fileDir = baseDir + "/xloggo/xlog_" + processName;
        tmpDir = baseDir + "/xloggo/tmp_xlog_" + processName;
        uploadPermission = context.getPackageName() + uploadPermission;//强制关联
        // OkHttp's execute blocks, so uploads need their own looper thread rather than the main
        // thread.
        HandlerThread sendThread = new HandlerThread("XmLog_upload_thread");
        sendThread.setPriority(Thread.MAX_PRIORITY);    //线程高优先级
        sendThread.start();
        handler = new UploadMessageHandler(sendThread.getLooper());
        syncUploader = new UploadDispatcher(ctx, config, handler);
        debugLogger = new SyncLogUploader(ctx, config);
        LogUtils.initDebugFlag(context);


        /*接收触发上报的广播*/
        UploadReceiver appInfoReceiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ximalaya.ting.android.XMLog");
        // Only senders holding uploadPermission reach the receiver; the null scheduler delivers
        // onReceive on the main thread.
        context.registerReceiver(appInfoReceiver, intentFilter, uploadPermission, null/*默认在主线程*/);
        setInstance();
        // The first timed upload fires after 25 s, and scheduleUpload stores 25000 as the timer
        // period.
        scheduleUpload(1000 * 25);
        registerAppStateListener();
        if (LogUtils.isDebuggable(ctx)) {
            // Debuggable builds restore the environment index saved under "xlog_env", defaulting
            // to 0.
            applyEnvironment(ctx, PrefsStore.getInstance(ctx).getInt("xlog_env", 0));
        }
    }

    private void registerAppStateListener() {
        AppStateManager.addListener(new AppStateListener() {
            @Override
            public void onBackground(Intent intent) {
                // Background uploads still pass the minIntervalMs gate inside triggerFlush.
                triggerFlush();
            }

            @Override
            public void onForeground(Intent intent) {
            }
        });
    }

    /**
     * All three gates must pass: the base class's isTimeToUpload, the server back-off, and a fixed
     * 15 s since lastUploadTime. Example: nextDelaySeconds 30 and last upload at T give false at
     * T+20s; at T+31s it is true and nextDelaySeconds is cleared.
     */
    private boolean canUploadNow() {
        long intervalTime = System.currentTimeMillis();
        boolean canCommon = (nextDelaySeconds <= 0) || (lastUploadTime <= 0) || (lastUploadTime + nextDelaySeconds * 1000 <= intervalTime);
        if (canCommon && nextDelaySeconds > 0 && lastUploadTime > 0) {
            nextDelaySeconds = 0;
        }
        //距离上次上报是否超过 15s ：如果没有上报过则不限制
        boolean canSendByInterval = (lastUploadTime <= 0) || (intervalTime - (lastUploadTime + 15 * 1000)) >= 0;
        return isTimeToUpload() && canCommon && canSendByInterval;
    }

    private void flushAndUpload() throws Exception {
        //刷新缓冲区并发送
        if (canUpdate()) {
            // Flushes buffered log writes to disk first, so the files listed next include the
            // latest entries.
            XmLogger.manualFlushFile();
            List<File> files = FileUtil.getAllFile(tmpDir);
            if (files != null && files.size() > 0) {
                uploadFiles(files, 0);
            }
        }
    }

    private static String getLogBaseDir(Context ctx) {
        return ctx.getFilesDir().getPath();
    }

    private void setInstance() {
        LogUploadHandler.instance = this;
    }

    /**
     * Reuses the configured client through newBuilder, which keeps its connection pool, and
     * overrides only the timeouts: 30 s connect, 60 s write, 20 s read.
     */
    private OkHttpClient buildHttpClient() {
        OkHttpClient okHttpClient = null;
        if (config != null) {
            okHttpClient = config.getOkHttpClient();
        }
        return okHttpClient != null ? okHttpClient.newBuilder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build() : new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    }

    /**
     * The throttle is checked on the caller's thread before posting; flushAndUpload checks it
     * again through canUpdate on the handler thread.
     */
    private void requestUpload() {
        if (!canUploadNow()) {
            return;
        }
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(16));
        }
    }

    /**
     * 触发上报
     */
    static void triggerUpload() {
        // A no-op until a constructor has run.
        if (instance != null) {
            instance.requestUpload();
        }
    }

    /**
     * Both the last upload and the last background send must be at least minIntervalMs ago.
     * Example: with 15000 and lastSendTime T, a background event at T+10s is ignored.
     */
    private boolean shouldUploadByInterval() {
        if (minIntervalMs > 0) {
            long intervalTime = System.currentTimeMillis();
            return (intervalTime - (lastUploadTime + minIntervalMs)) >= 0 && (intervalTime - (lastSendTime + minIntervalMs)) >= 0;
        }
        return false;
    }

    /**
     * Keeps at most one pending timer message, because it removes before posting; 0 cancels
     * without rearming. Example: 5000 becomes 15000, and 600000 is used as is.
     */
    private void scheduleUpload(int delayMills) {
        if (delayMills == 0) {
            handler.removeMessages(17);
            return;
        }
        handler.removeMessages(17);
        if (delayMills < 1000 * 15) {
            retryDelayMs = 1000 * 15;    //最小间隔 15s
        } else if (delayMills != retryDelayMs) {
            retryDelayMs = delayMills;
        }
        if (retryDelayMs >= 1000 * 15) {
            handler.sendMessageDelayed(
                    handler.obtainMessage(17), retryDelayMs);
        }
    }

    /**
     * 即时日志上传调试开关
     *
     * @param debug 是否打开
     */
    public static void setDebugEnabled(boolean debug) {
        SyncLogUploader.setDebugMode(debug);
    }

    /**
     * Builds one batch starting at index, posts it, deletes the files the server acknowledges,
     * then recurses from the new index while no back-off is set.
     */
    private void uploadFiles(List<File> files, int index) throws Exception {
        // This flag is set from the xlog.send header of an earlier response.
        if (XmLogger.Control.isNotSend()) {
            return;
        }
        if (uploadListener != null) {
            uploadListener.onUpload(files);
        }
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/octet-stream");
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        boolean debugProfile = UploadDebugLogger.getInstance().isEnabled();
        StringBuilder builder = null;
        if (debugProfile) {
            builder = new StringBuilder();
        }

        long sizeUploaded = 0; //最终上传的字节数
        long total = 0;//全部字节数
        int uploadCount = 0;
        for (int i = index; i < files.size(); i++) {
            File file = files.get(i);
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            // Counts every existing file, including oversize and skipped ones, so pendingSize
            // below is what remains unsent.
            total += file.length();
            // The file at position maxFilesPerUpload is never added in this batch; index is set to
            // that position.
            if (i == maxFilesPerUpload) {
                index = maxFilesPerUpload;
            } else if (file.length() > 160 * 1024) {
                // 超过 160k 的文件直接删除
                file.delete();
            } else if (sizeUploaded + file.length() < maxTotalBytes || uploadCount < 1) {
                // 单批总大小不超过 55k，但每批至少上传一个文件
                RequestBody fileBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
                multipartBodyBuilder.addFormDataPart("file", file.getName(), fileBody);
                if (builder != null && LogEnvironment.getInstance().getConfig() != null) {
                    LogEnvironment.getInstance().getConfig().getInquiry();
                }
                sizeUploaded += file.length();
                uploadCount++;
                // The index advances once per added file and becomes the starting point of the
                // follow-up recursive call.
                index++;
            }
        }
        // When nothing qualifies, no request is made and lastUploadTime stays unchanged.
        if (uploadCount == 0) {
            // nothing to upload
            return;
        }
        // Without the global parameters the batch is dropped before sending and its files stay on
        // disk for a later attempt.
        Global global = config.getGlobal();
        if (global == null) {
            //心跳未获取全局参数，不上报
            return;
        }
        global.checkAppId();
        global.checkDeviceId();
        global.checkVersion();
        global.checkChannel();
        // Each request stamps its own send time into the global part.
        global.setSendTime(System.currentTimeMillis());
        //生成全局变量的json并加密,防止抓包重放
        String globalJson = LogUtils.buildGlobalJson(global);
        if (!TextUtils.isEmpty(globalJson)) {
            String encryptKey = config.getSecretKey();
            // A fixed fallback key string is used when the config provides none.
            final String logKey = encryptKey == null ? "REPLACE_ME_KEY16" : encryptKey;
            //输出的是二进制流
            byte[] globalBytes = LogUtils.gzipCompress(globalJson, "UTF-8");
            Crypto.encrypt(globalBytes, logKey);
            RequestBody globalBody = RequestBody.create(null/*不设置这个type,因为加密以后的body为乱码*/, globalBytes);
            // Part "g" carries the gzip-compressed global JSON bytes after Crypto.encrypt, sent
            // with no content type.
            multipartBodyBuilder.addFormDataPart("g", null, globalBody);
            if (builder != null) {
                builder.append("global=").append(globalJson);
            }
        }
        long pendingSize = total - sizeUploaded;
        multipartBodyBuilder.addFormDataPart("pending",
                pendingSize > 0 ? pendingSize + "" : 0 + "");
        RequestBody requestBody = multipartBodyBuilder.build();
        Request request = new Request.Builder()
                .url(getCollectorUrl())
                .header("Content-Type", "text/html; charset=utf-8;")
                .post(requestBody)
                .build();
        boolean needCheck = false;
        Response response = null;
        int code = -1;
        String result = null;
        Map<String, String> debugHeaders = null;
        try {
            // When the server has switched uploads off, this throws before any network call; the
            // exception is caught below and rethrown only in debuggable builds.
            checkBeforeUpload();
            OkHttpClient client = buildHttpClient();
            // Set before the call, so even a failed attempt starts the 15 s floor in canUploadNow.
            lastUploadTime = System.currentTimeMillis();
            response = client.newCall(request).execute();
            String sendState = response.header("xlog.send", null);
            // Any value other than "true", including an absent header, re-enables sending.
            if ("true".equals(sendState)) {
                XmLogger.Control.setNotSend(true);
            } else {
                XmLogger.Control.setNotSend(false);
            }
            String host = response.header(UploadSchedulerBase.SERVER_HOST_HEADER, null);
            if (!TextUtils.isEmpty(host)) {
                // checkBeforeUpload compares this value with "off" before the next upload.
                switchState = host;
            }
            String logType = response.header("xlog.write", null);
            // A comma-separated list of log types to stop writing; an absent header or "__null__"
            // leaves the current setting in place.
            if (logType != null && !"__null__".equals(logType)) {
                XmLogger.Control.setCloseWriteTypes(Arrays.asList(logType.split(",")));
            }
            String header_revisedTD = response.header("xlog.nextDelay", null);
            if (null != header_revisedTD) try {
                // A non-numeric value leaves the previous back-off unchanged.
                nextDelaySeconds = Integer.valueOf(header_revisedTD);
            } catch (Exception e) {
            }
            String header_ti = response.header("xlog.ti", null);
            if (header_ti == null) {
                // With no xlog.ti header, the timer falls back to 10 minutes.
                scheduleUpload(1000 * 60 * 10);
            } else {
                try {
                    // Seconds to ms: "20" gives 20000, "10" gives 15000. For new users the
                    // x-xlog-new-user-ti header replaces it: "5" gives 15000, "30" gives 30000. A
                    // non-numeric value keeps the old timer.
                    int delay = Integer.parseInt(header_ti) * 1000;
                    if (delay >= 15 * 1000) {  //设置过低delay 防止设置0 过低的发送时间
                        if (XmLogger.getConfig().isNewUser()) {
                            header_ti = response.header("x-xlog-new-user-ti", null);
                            if (header_ti != null) {
                                int newDelay = Integer.parseInt(header_ti);
                                delay = newDelay > 15 ? newDelay * 1000 : 1000 * 15;
                            } else {
                                delay = 1000 * 15;
                            }
                        }

                    } else {
                        delay = 1000 * 15;
                    }
                    scheduleUpload(delay);
                } catch (Exception ignored) {
                }

            }
            String header_bi = response.header("xlog.bi", null);
            if (null != header_bi)
                try {
                    int biTime = Integer.parseInt(header_bi);
                    if (biTime > 15) {
                        // Example: "60" gives 60000; "10" or less gives 15000, so background sends
                        // are at least 15 s apart.
                        minIntervalMs = biTime * 1000;
                    } else {
                        minIntervalMs = 15 * 1000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            code = response.code();
            if (UploadDebugLogger.getInstance().isEnabled()) {
                debugHeaders = UploadDebugLogger.headersToMap(response.headers());
            }
            // On an HTTP failure no files are deleted; uploadLevel (from the base class) grows and
            // the finally block runs the log directory check.
            if (!response.isSuccessful()) {
                nextDelaySeconds = 0;
                uploadLevel++;
                needCheck = true;
            } else {
                uploadLevel = 0;
                String responseBody;
                // The body must be JSON with a "msg" string of comma-separated accepted file
                // names. A missing field throws into the generic catch, which counts as a failure.
                result = responseBody = response.body().string();
                JSONObject jsonObject = new JSONObject(responseBody);
                String msg = jsonObject.getString("msg");
                if (nextDelaySeconds <= 0)
                    nextDelaySeconds = jsonObject.optInt("nextDelay", 0);
                String[] uploadedFiles = msg.split(",");
                for (String fileName : uploadedFiles) {
                    for (File file : files) {
                        if (fileName.equals(file.getName()) && file.exists()) {
                            file.delete();
                            break;
                        }
                    }
                }
                //如果index 没有覆盖完，继续上传
                if (index < files.size() && index > 0 && nextDelaySeconds <= 0) {
                    uploadFiles(files, index);
                }
                if (nextDelaySeconds > 0 && nextDelaySeconds < 10) {
                    // Back-offs of 1..9 s become n + n + 10, for example 3 → 16 and 9 → 28, so
                    // retries are not too close together.
                    nextDelaySeconds += (nextDelaySeconds + 10);
                }
            }
            if (debugProfile) {
                UploadDebugLogger.UploadInfo uploadInfo = new UploadDebugLogger.UploadInfo();
                uploadInfo.realtime = false;
                // builder is non-null here because it was created whenever debugProfile was true.
                uploadInfo.uploadData = builder.toString();
                uploadInfo.url = getCollectorUrl();
                uploadInfo.statusCode = code;
                uploadInfo.returnData = result;
                uploadInfo.setHeaders(debugHeaders);
                UploadDebugLogger.getInstance()
                        .printIfMatched(uploadInfo);
            }
        } catch (UploadCodeException uc) {
            if (LogUtils.isDebuggable(context)) {
                throw uc;
            }
        } catch (Exception e) {
            // 网络或解析失败，下次重新上报
            nextDelaySeconds = 0;
            uploadLevel++;
            needCheck = true;
        } finally {
            if (needCheck)
                Xlog.checkLogDir();
            if (response != null) {
                // Closing releases the connection even after a failure.
                response.close();
            }
        }

    }

    @Override
    public boolean canUpdate() {
        // These checks gate only flushAndUpload; message 8 from uploadFileList calls uploadFiles
        // directly and checks only isNotSend.
        return config != null 
                && config.isEnabled()
                && canUploadNow()
                && LogUtils.isNetworkAvailable(context);
    }

    @Override
    public boolean canUploadSyncLog() {
        return syncUploader != null && syncUploader.canUpload();
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public String getFileDir() {
        return fileDir;
    }

    @Override
    public String getGlobalParams() {
        // Returns the Gson JSON of the global parameters, or null when the base class says it is
        // not time to upload, when they are absent, or on error.
        if (isTimeToUpload()) {
            try {
                Global global = config.getGlobal();
                if (global != null) {
                    return new Gson().toJson(global);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getUploadDir() {
        return uploadDir;
    }

    @Override
    protected void triggerFlush() {
        // The sync uploader is stopped before the batch upload is considered.
        Logger.log("logUpload","lh--"+minIntervalMs+" "+lastUploadTime);
        if (syncUploader != null) {
            syncUploader.stopUploader();
        }
        //仅在当间隔大于设置的间隔才发送
        if (shouldUploadByInterval()) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(18));
            }
            // Recorded when the message is posted, not when the upload finishes.
            lastSendTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDebugLog(String logLevel, String tag, String text) {
        if (debugLogger != null) {
            debugLogger.onDebugLog(logLevel, tag, text);
        }
    }

    @Override
    public synchronized void uploadFileList(List<File> fileList) {
        if (fileList == null || fileList.size() <= 0) {
            return;
        }
        if (config == null) {
            return;
        }
        if (handler == null) {
            Log.e(logTag, "初始化未完成或者初始化错误，请检查初始化流程");
            return;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(8, fileList));
        }
    }

    @Override
    public void uploadSyncLog(XmLogger.Builder builder) {
        if (syncUploader != null) {
            // Real-time logs go through the dispatcher rather than the file batches.
            syncUploader.dispatchUpload(builder);
        }
    }


    /**
     * Processes all upload messages one at a time on the upload thread, so batches never run
     * concurrently.
     */
    class UploadMessageHandler extends Handler {

        public UploadMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 8) {
                    Logger.log("logUpload","lh--文件改变触发上报");
                    if (msg.obj != null) {
                        uploadFiles((List<File>) msg.obj, 0);
                    }
                } else if (msg.what == 16) {
                    flushAndUpload();
                } else if (msg.what == 18) {
                    /**一定间隔后立即发送日志，如用户进入后台
                     */
                    Logger.log("logUpload","lh--退后台触发上报");
                    flushAndUpload();
                } else if (msg.what == 19) {
                    Logger.log("logUpload","lh--切换环境触发上报");
                    flushAndUpload();
                } else if (msg.what == 17) {
                    Logger.log("logUpload","lh--时间间隔触发上报");
                    if (retryDelayMs >= 1000 * 15) {
                        // The timer is re-armed before uploading, so a throwing flush does not
                        // stop the periodic cycle.
                        scheduleUpload(retryDelayMs);
                    }
                    flushAndUpload();
                }
            } catch (Exception e) {
                // Exceptions are swallowed to keep the looper alive; only error code 5 in
                // debuggable builds is rethrown as a RuntimeException.
                e.printStackTrace();
                //debug 抛异常
                if (e instanceof UploadCodeException
                        && ((UploadCodeException) e).getErrorCode()
                        == 5 && LogUtils.isDebuggable(context)) {
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
    }

    /**
     * While the server has switched log upload off, the upload stops here with an
     * UploadCodeException, which costs no retry.
     */
    private void checkBeforeUpload() {
        if ("off".equals(switchState)) {
            throw new UploadCodeException("log upload is switched off", 6);
        }
    }
}
