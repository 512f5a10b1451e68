/*
 * Lazily builds one process-wide OkHttpClient on the first call and returns that same instance
 * afterwards. The Context is used only on that first call, to find the cache directory.
 */
package com.velvalix.frame.pepbook.net;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Shared OkHttp client with a 10 MB response cache in the app's cache folder.
 */
public class OkHttpClientProvider {

    /**
     * The double-checked locking below needs volatile, so that other threads never see a client
     * that is only partly built.
     */
    private static volatile OkHttpClient client;

    public static OkHttpClient getClient(Context context) {
        if (client == null) {
            synchronized (OkHttpClientProvider.class) {
                // Second check inside the lock: two threads can both pass the outer check, but
                // only the first to take the lock builds the client.
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .cache(new Cache(new File(context.getApplicationContext().getCacheDir(), "http_cache"), 10L * 1024 * 1024))
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
