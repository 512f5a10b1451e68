package com.velvalix.frame.diandu.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 点读模块共用的网络客户端
 */
public class HttpClients {

    private static volatile OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClients.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
