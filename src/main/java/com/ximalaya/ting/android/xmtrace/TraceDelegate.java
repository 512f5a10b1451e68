/*
 * Host-supplied hooks the trace module calls out to. They cover event, error and data reporting,
 * duration recording, debug and enabled switches, common parameters, the app version code, and an
 * OkHttpClient chosen by tag.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.Map;

import okhttp3.OkHttpClient;

public interface TraceDelegate {

    @Deprecated
    void track(String pageId);

    void reportData(String itemServiceId, String event, Map<String, Object> data);

    void logEvent(String itemId, String eventName, String extraJson);

    void logError(String event, String extras, String itemId);

    boolean isDebug();

    Map<String, String> getCommonParams();

    int getVersionCode();

    void recordDuration(long duration, String pageId);

    boolean isEnabled();

    void uploadEvent(String action, String uniqueString, String recommendInfo, UploadEvent extras);

    OkHttpClient getHttpClient(String tag);
}
