package com.jaltalor.platform.trace;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OkHttpTraceSender implements com.ximalaya.ting.android.xmtrace.c {

    private final OkHttpClient httpClient;//okhttp
    private final TraceRequestInfo headerSource;//请求头


    /**
     * 构造方法，初始化时传入okhttp、请求头信息
     */
    public OkHttpTraceSender(OkHttpClient httpClient, TraceRequestInfo headerSource) {
        // Neither argument is checked here. A null headerSource only surfaces in a(), where the
        // exception is caught.
        this.httpClient = httpClient;
        this.headerSource = headerSource;
    }

    @Override
    public void e(String appKey, String url, String method, UploadEvent uploadEvent) {
    }

    /**
     * 数据统计--http请求头
     */

    @Override
    public Map<String, String> a() {
        Map<String, String> map = new HashMap<>();
        // Any exception from headerSource is swallowed and the map built so far is returned. It is
        // empty if getCookies throws, and holds only Cookie and Accept if getUserAgent throws.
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
    public OkHttpClient f(String s) {
        // The argument is ignored; every call returns the client given to the constructor.
        return httpClient;
    }

    /**
     * xmlog 接口
     */
    @Override
    public void g(String key, String topic, Map<String, Object> data) {
        XmLogger.log(XmLogger.Builder.buildLog(key, topic)
                .putObject(data));
    }

    @Override
    public void i(String key, String topic, String log) {
        // Same arguments as j; only this one goes through syncLog instead of log.
        XmLogger.syncLog(key, topic, log);
    }

    @Override

    public void j(String key, String topic, String log) {
        XmLogger.log(key, topic, log);
    }

    @Override
    public void k(String s) {
        XmLogger.log(s);
    }

    @Override
    public void h(long duration, String tag) {

    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public boolean d() {
        return true;
    }
}
