/* Stand-in for the in-house open SDK's shared HTTP caller: one lazily built OkHttpClient for the process. */
package com.ximalaya.ting.android.opensdk.httputil;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseCall {

    /** Code used for a request that failed before any HTTP status was received (outside the HTTP status range). */
    public static final int ERROR_CODE_DEFALUT = 604;

    private static volatile BaseCall instance;

    private OkHttpClient okHttpClient;

    private BaseCall() {
    }

    public static BaseCall getInstanse() {
        if (instance == null) {
            synchronized (BaseCall.class) {
                if (instance == null) {
                    instance = new BaseCall();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared client. The url is accepted for callers that pass one; every url gets the
     * same client.
     */
    public synchronized OkHttpClient getOkHttpClient(URL url) {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }
}
