/*
 * Entry point for tracking events. logTrack turns an event into one text line and submits it to a
 * shared LogQueueDispatcher. That dispatcher later gzips, encrypts and uploads each line on its
 * own worker thread, through the TrackLogHelper wired up here. uploadLogBody is the blocking POST
 * that the helper delegates to.
 */
package com.ximalaya.xiaoya.internal.business.track;

import com.ximalaya.xiaoya.internal.business.track.helper.Global;
import com.ximalaya.xiaoya.internal.business.track.helper.LogQueueDispatcher;
import com.ximalaya.xiaoya.internal.business.track.helper.LogRecord;
import com.ximalaya.xiaoya.internal.business.track.helper.TrackLogHelper;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class XmTrackLogger {

    private static LogQueueDispatcher dispatcher;

    static {
        // Built once in the static initializer. Its helper supplies a fresh Global for every line
        // and routes each encrypted body to uploadLogBody.
        dispatcher = new LogQueueDispatcher(new TrackLogHelper() {
            @Override
            public Global createGlobal() {
                return new Global();
            }

            @Override
            public Response uploadEncrypted(String originLog, byte[] encryptLogBody) {
                return uploadLogBody(originLog, encryptLogBody);
            }
        });
    }

    /**
     * Null keys are dropped and null values become empty strings. For example, {domain=null} is
     * written as {"domain":""} after the "logStr=" marker.
     */
    public static void logTrack(String subType, Map<String, String> params) {
        LogRecord record = new LogRecord("xyos_speaker", subType);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    if (entry.getValue() == null)
                        record.params.put(entry.getKey(), "");
                    else
                        record.params.put(entry.getKey(), entry.getValue());
                }
            }
        }

        JSONObject object = new JSONObject(record.params);
        record.logLine += (object.toString() + "\n");
        String logPro = record.logLine;

        LogQueueDispatcher logDispatcher = dispatcher;
        // Enqueuing is handed to the cached pool, so the caller does not wait when the 150-slot
        // queue is full; the blocking put happens on a pool thread.
        if (!logDispatcher.threadPool.isShutdown()) {
            logDispatcher.threadPool.submit(logDispatcher.new EnqueueTask(logDispatcher.queue, logPro));
        } else {
            logDispatcher.threadPool.shutdown();
        }
    }

    /**
     * Runs synchronously on the dispatcher's upload thread. An IOException is printed and becomes
     * a null return, which DrainTask logs as a failure.
     */
    private static Response uploadLogBody(String originLog, byte[] encryptLogBody) {
        XiaoyaLog.info("XmLoggerWrapper", "uploadXmTrackLog: start upload: originLog = "
                + originLog
                + ", encryptLogBody = "
                + encryptLogBody);
        OkHttpClient client = new OkHttpClient();

        MediaType formType = MultipartBody.FORM;
        // Sends a single part named "log" with no filename, carrying the encrypted bytes as its
        // content.
        RequestBody formBody = new MultipartBody.Builder().setType(formType)
                .addFormDataPart("log", null, RequestBody.create(formType, encryptLogBody))
                .build();

        Request request = new Request.Builder()
                .url("https://collector.example/collector/xy-xls/v1")
                .post(formBody)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        XiaoyaLog.info("XmLoggerWrapper", "uploadXmTrackLog: " + (response != null ? "success" : "fail"));
        return response;
    }

}
