/*
 * Implements TraceDelegate by handing back one shared OkHttpClient, building request headers from
 * a TraceRequestInfo, and forwarding report, log and track calls to XmLogger. uploadEvent and
 * recordDuration do nothing, and isDebug, isEnabled and getVersionCode return fixed values.
 */
package com.jaltalor.platform.trace;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmtrace.TraceDelegate;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OkHttpTraceSender implements TraceDelegate {

    private final OkHttpClient httpClient;//okhttp
    private final TraceRequestInfo headerSource;//请求头


    /**
     * 构造方法，初始化时传入okhttp、请求头信息
     */
    public OkHttpTraceSender(OkHttpClient httpClient, TraceRequestInfo headerSource) {
        // Neither argument is checked here. A null headerSource only surfaces in getCommonParams(), where the
        // exception is caught.
        this.httpClient = httpClient;
        this.headerSource = headerSource;
    }

    @Override
    public void uploadEvent(String appKey, String url, String method, UploadEvent uploadEvent) {
    }

    /**
     * 数据统计--http请求头
     */

    @Override
    public Map<String, String> getCommonParams() {
        // A new map is built on each call, so a caller that changes the returned map does not
        // affect later calls.
        Map<String, String> map = new HashMap<>();
        // If a header getter throws, the entries already put stay in the map and the rest are
        // skipped; for example, a failing getUserAgent yields a map with only Cookie and Accept.
        try {
            map.put("Cookie", headerSource.getCookies());
            map.put("Accept", "*/*");
            map.put("user-agent", headerSource.getUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public OkHttpClient getHttpClient(String s) {
        // The argument is ignored: every call returns the same client given to the constructor.
        return httpClient;
    }

    /**
     * xmlog 接口
     */
    @Override
    public void reportData(String key, String topic, Map<String, Object> data) {
        // The whole data map is attached as one object to a log built from key and topic.
        XmLogger.log(XmLogger.Builder.buildLog(key, topic)
                .putObject(data));
    }

    @Override
    public void logError(String key, String topic, String log) {
        // Same arguments as logEvent; only this one goes through syncLog instead of log.
        XmLogger.syncLog(key, topic, log);
    }

    @Override

    public void logEvent(String key, String topic, String log) {
        XmLogger.log(key, topic, log);
    }

    @Override
    public void track(String s) {
        XmLogger.log(s);
    }

    @Override
    public void recordDuration(long duration, String tag) {

    }

    @Override
    public boolean isDebug() {
        // Returns true whatever the build, so debug mode is always reported.
        return true;
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
