/*
 * Prints a debug report of each log upload to Logcat when the app is debuggable and the logger is
 * initialized. The uploader fills an UploadInfo, optionally with headers converted by
 * headersToMap, and passes it to printIfMatched on the lazily created singleton. Keyword filters
 * decide which uploads are shown, and printDebugLog formats the fields, the process name and the
 * headers as JSON.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmutil.app.AppContextHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 * xlog 上报情况包装类, 用于 debug 日志输出
 */
public class UploadDebugLogger {

    /**
     * Only the keys are read: each non-empty key is a substring searched for in the upload data.
     */
    private Map<String, Boolean> keywordFilters = new ConcurrentHashMap<>();

    private boolean debuggable = false;
    /**
     * Both this and debuggable must be true for isEnabled or printIfMatched to do anything.
     */
    private boolean initialized = false;

    /**
     * headers 数组 转 map
     */
    public static Map<String, String> headersToMap(Headers headers) {
        // Null headers give an empty map. Entries with an empty name or value are skipped, and for
        // a repeated header name the last value wins, since put overwrites.
        Map<String, String> headersMap = new HashMap<>(16);
        if (headers == null) {
            return headersMap;
        }

        int len = headers.size();
        for (int i = 0; i < len; i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                headersMap.put(name, value);
            }
        }
        return headersMap;
    }

    public static UploadDebugLogger getInstance() {
        return UploadDebugHolder.instance;
    }

    /**
     * Null string fields print as empty text, and the process name comes from LogEnvironment's
     * context.
     */
    private static void printDebugLog(UploadInfo uploadInfo) {
        if (LogEnvironment.getInstance().getConfig() != null) {
            LogEnvironment.getInstance().getConfig().getInquiry();
        }

        StringBuilder builder = new StringBuilder()
                .append("**********************  XLOG上报数据  **********************\n\n")
                .append("进程: ").append(com.ximalaya.ting.android.xmutil.ProcessUtil.getProcessName(LogEnvironment.getInstance().getContext())).append("\n")
                .append("url: ").append(uploadInfo.url).append("\n")
                .append("上报数据: ").append(uploadInfo.uploadData == null ? "" : uploadInfo.uploadData).append("\n")
                .append("响应码: ").append(uploadInfo.statusCode).append("\n")
                .append("信息: ").append(uploadInfo.message == null ? "" : uploadInfo.message).append("\n")
                .append("返回数据: ").append(uploadInfo.returnData == null ? "" : uploadInfo.returnData).append("\n")
                .append("headers: ").append(uploadInfo.headers == null ? "" : com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUtils.toJson(uploadInfo.headers)).append("\n")
                .append("实时上报: ").append(uploadInfo.realtime ? "是" : "否").append("\n\n");
        Log.d("XlogDataDebug", builder.toString());
    }

    public boolean isEnabled() {
        return initialized && debuggable;
    }

    /**
     * With no filters every upload prints. Otherwise it prints once, on the first key found in a
     * non-empty uploadData, so an upload matching several keys is logged only once and empty
     * upload data never matches.
     */
    public void printIfMatched(UploadInfo uploadInfo) {
        if (!debuggable || !initialized || uploadInfo == null) {
            return;
        }
        if (!keywordFilters.isEmpty()) {
            for (String keyword : keywordFilters.keySet()) {
                if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(uploadInfo.uploadData) && uploadInfo.uploadData.contains(keyword)) {
                    printDebugLog(uploadInfo);
                    return;
                }
            }
        } else {
            printDebugLog(uploadInfo);
        }
    }

    private static class UploadDebugHolder {
        public static UploadDebugLogger instance = new UploadDebugLogger();
    }

    /**
     * Runs on the first getInstance call, so AppContextHolder must already hold a context by then.
     */
    private UploadDebugLogger() {
        debuggable = LogUtils.isDebuggable(AppContextHolder.getContext());
    }

    /**
     * 输出的xlog 数据相关的信息
     */
    public static class UploadInfo {
        /**
         * 上报url
         */
        public String url;

        /**
         * 上报数据
         */
        public String uploadData;

        /**
         * 上报数据的响应码
         */
        public int statusCode;

        /**
         * 上报返回的信息
         */
        public String message;

        /**
         * 上报数据的返回数据
         */
        public String returnData;

        /**
         * Shown in the report as a yes or no line.
         */
        public boolean realtime = false;

        /**
         * Replaced wholesale by setHeaders; a null map prints as empty text.
         */
        private Map<String, String> headers = new HashMap<>();

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }
}
