package com.velvalix.frame.diandu.http;

import com.velvalix.frame.diandu.config.AppConfig;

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

    /**
     * The share page of an evaluation group: AppConfig.shareUrl with "{groupId}" replaced, or null
     * when the host set no share page.
     */
    public static String getShareUrl(String groupId) {
        if (AppConfig.shareUrl == null) {
            return null;
        }
        return AppConfig.shareUrl.replace("{groupId}", groupId == null ? "" : groupId);
    }
}
