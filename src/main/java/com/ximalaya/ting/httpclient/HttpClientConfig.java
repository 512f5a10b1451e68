/*
 * Holds the shared HTTP settings: an OkHttpClient (caller-supplied, or a default with 15 s connect
 * and 20 s read/write timeouts, at most 64 concurrent requests and 5 per host), a second client
 * derived from it with 60 s read/write timeouts, and memory and disk cache sizes. getInstance
 * builds one lazily from the application context. Builder can only replace the client, so the
 * cache sizes stay at 10 MiB and 100 MiB.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientConfig {

    private static HttpClientConfig instance;

    public final Context context;
    public final OkHttpClient client;
    final OkHttpClient timeoutClient;
    public final int memoryCacheSize;
    public final int diskCacheSize;

    public HttpClientConfig(Builder builder) {
        context = builder.context;
        if (builder.client == null) {
            client = createDefaultClient();
        } else {
            client = builder.client;
        }

        // Derived with newBuilder so it keeps the base client's other settings; HttpManager uses
        // it for multipart uploads.
        timeoutClient = client.newBuilder().connectTimeout(15, TimeUnit.SECONDS).
                readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();

        memoryCacheSize = builder.memoryCacheSize;
        diskCacheSize = builder.diskCacheSize;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static synchronized HttpClientConfig getInstance(Context context) {
        if (instance == null) {
            instance = new Builder(context.getApplicationContext()).build();
        }
        return instance;
    }

    public static final class Builder {
        private Context context;
        private OkHttpClient client;
        private int memoryCacheSize = 10 * 1024 * 1024;
        private int diskCacheSize = 100 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public HttpClientConfig build() {
            return new HttpClientConfig(this);
        }
    }

    private static OkHttpClient createDefaultClient() {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).
                readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(5);
        return client;
    }
}
