/*
 * Builds and holds one OkHttp client and hands out RestClient builders that use it with a given
 * base URL. getClient creates the client lazily through buildClient. buildClient layers timeouts,
 * two cache interceptors with a disk cache, ParamsInfoInterceptor, a network interceptor, optional
 * body logging and finally any ClientConfigurer. clientConfigurer takes effect only if it is set
 * before the first getClient call. setClient replaces the kept client for builders made
 * afterwards.
 */
package app.http.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.http.RestClient;
import app.http.factory.DefaultConverterFactory;
import app.http.factory.ResultConverterFactory;
import app.http.factory.gson.GsonConverterFactory;
import app.http.factory.rx.RxCallAdapterFactory;
import app.http.logging.HttpLoggingInterceptor;
import app.http.scheduler.executor.CallbackExecutorFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpClientFactory {
    private Context context;
    /**
     * Read only inside buildClient, so it must be assigned before the first getClient call to
     * affect the client that gets built.
     */
    public ClientConfigurer clientConfigurer;
    /**
     * Null until getClient builds it or setClient supplies one; from then on every
     * newRetrofitBuilder call shares it.
     */
    private OkHttpClient client;
    private Gson gson;
    private final boolean loggingEnabled;

    public HttpClientFactory(Context context, boolean loggingEnabled) {
        this.context = context;
        this.loggingEnabled = loggingEnabled;
    }

    private Gson getGson() {
        if (this.gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Lenient parsing accepts JSON that strict mode rejects; serializeNulls writes null
            // fields instead of dropping them.
            gsonBuilder.setLenient();
            gsonBuilder.serializeNulls();
            this.gson = gsonBuilder.create();
        }
        return this.gson;
    }

    /**
     * Returns a fresh list on each call. buildClient adds these as application interceptors, after
     * the cache interceptors and before logging.
     */
    public static List<Interceptor> getParamsInterceptors() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new ParamsInfoInterceptor());
        return arrayList;
    }

    /**
     * Unlike the params list, these are added with addNetworkInterceptor, so they see a request
     * only when it actually goes to the network.
     */
    public static List<Interceptor> getNetworkInterceptors() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new NetworkInterceptor());
        return arrayList;
    }

    /**
     * Each call returns a new builder, but all builders share the single client from getClient and
     * the one lenient Gson from getGson.
     */
    public RestClient.RestClientBuilder newRetrofitBuilder(String baseUrl) {
        RestClient.RestClientBuilder restClientBuilder = new RestClient.RestClientBuilder();
        restClientBuilder.client(getClient());
        restClientBuilder.baseUrl(baseUrl);
        restClientBuilder.addFactory(new ResultConverterFactory());
        restClientBuilder.addFactory(RxCallAdapterFactory.create());
        restClientBuilder.addFactory(new DefaultConverterFactory());
        restClientBuilder.addFactory(GsonConverterFactory.create(getGson()));
        restClientBuilder.callbackExecutor(CallbackExecutorFactory.create());
        return restClientBuilder;
    }

    /**
     * The first caller triggers buildClient(true); later callers get the same instance.
     */
    public OkHttpClient getClient() {
        if (this.client == null) {
            this.client = buildClient(true);
        }
        return this.client;
    }

    /**
     * With withCache false, both cache interceptors and the disk cache would be left out. getClient always
     * passes true.
     */
    private OkHttpClient buildClient(boolean withCache) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Each limit is 30 seconds, applied separately to read, connect and write.
            builder.readTimeout(30L, TimeUnit.SECONDS);
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            if (withCache) {
                builder.addInterceptor(new CacheHeaderInterceptor(this.context));
            }
            if (withCache) {
                builder.addInterceptor(new CacheOverrideInterceptor(this.context));
                // The disk cache lives in a responses directory under the app cache dir and is
                // capped at 52428800 bytes (50 × 1024 × 1024, i.e. 50 MiB).
                builder.cache(new Cache(new File(this.context.getCacheDir(), "responses"), 52428800L));
            }
            // Params interceptors come after both cache interceptors, so a ParamsInfo request
            // already has its cache headers when it is answered locally.
            Iterator<Interceptor> it = getParamsInterceptors().iterator();
            while (it.hasNext()) {
                builder.addInterceptor(it.next());
            }
            Iterator<Interceptor> it2 = getNetworkInterceptors().iterator();
            while (it2.hasNext()) {
                builder.addNetworkInterceptor(it2.next());
            }
            // BODY level logs full bodies. Because logging is added after ParamsInfoInterceptor,
            // requests that interceptor answers locally are never logged.
            if (this.loggingEnabled) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.HttpLogLevel.BODY);
                builder.addInterceptor(loggingInterceptor);
            }
            // Runs last, so a configurer can override any setting above, for example replacing the
            // 30-second timeouts.
            ClientConfigurer clientConfigurer = this.clientConfigurer;
            if (clientConfigurer != null) {
                clientConfigurer.configure(builder);
            }
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds an Accept header and a Cache-Control header chosen by connectivity. Online, cached
     * responses up to 60 seconds old may be used. Offline, only cached responses are allowed, and
     * they may be up to 2419200 seconds stale (28 × 86400, i.e. 28 days).
     */
    private static class CacheHeaderInterceptor implements Interceptor {
        private Context context;

        CacheHeaderInterceptor(Context context) {
            this.context = context;
        }

        @Override // okhttp3.Interceptor
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builderNewBuilder = chain.request().newBuilder();
            builderNewBuilder.addHeader("Accept", "application/json;versions=1");
            if (NetworkState.isAvailable(this.context)) {
                builderNewBuilder.addHeader("Cache-Control", "public, max-age=" + 60);
            } else {
                builderNewBuilder.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + 2419200);
            }
            return chain.proceed(builderNewBuilder.build());
        }
    }

    /**
     * Replaces the shared client for builders made afterwards. A supplied client skips
     * buildClient, so none of its interceptors, cache or configurer apply to it.
     */
    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    private static class CacheOverrideInterceptor implements Interceptor {
        private Context context;

        CacheOverrideInterceptor(Context context) {
            this.context = context;
        }

        @Override // okhttp3.Interceptor
        public Response intercept(Interceptor.Chain chain) throws IOException {
            CacheControl cacheControlBuild = new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).maxStale(365, TimeUnit.DAYS).build();
            Request request = chain.request();
            // Offline: force the request to be answered from the cache
            if (!NetworkState.isAvailable(this.context)) {
                request = request.newBuilder().cacheControl(cacheControlBuild).build();
            }
            Response responseProceed = chain.proceed(request);
            if (NetworkState.isAvailable(this.context)) {
                return responseProceed.newBuilder().removeHeader("Pragma").header("Cache-Control", "public ,max-age=" + 0).build();
            }
            return responseProceed.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, only-if-cached, max-stale=" + 2419200).build();
        }
    }
}
