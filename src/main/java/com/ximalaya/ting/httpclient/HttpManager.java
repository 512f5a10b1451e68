/*
 * Builds OkHttp calls from Request2 objects, runs them, and turns the results into ResponseHandler
 * callbacks, with an optional response cache in between. sendAsync fires the start hooks, then
 * buildCall picks the client and body, may first deliver a fresh cached response, and registers
 * the request under its tag. RequestCallback then routes failures through retry, cache fallback
 * and error dispatch, and routes responses through deliverResponse. init must run first, since
 * buildCall reads config and the cache paths read cache. Callbacks go through the request's poster
 * when one is set, otherwise they run inline under a lock on the request tag.
 */
package com.ximalaya.ting.httpclient;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.httpclient.internal.ProgressRequestBody;
import com.ximalaya.ting.httpclient.internal.Provider;
import com.ximalaya.ting.httpclient.internal.ResponseCache;
import com.ximalaya.ting.httpclient.internal.database.CacheEntry;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient.
 */
public class HttpManager<T extends Request2> {
    /**
     * Requests grouped by tag; weak keys let a group go once its tag is unreachable. WeakHashMap
     * is not thread-safe, so lookups and inserts synchronize on this map.
     */
    private final Map<Object, ConcurrentSet<T>> tagSets = new WeakHashMap<Object, ConcurrentSet<T>>();
    /**
     * Maps a request to itself so that a later failure of an equal request can find and cancel the
     * retry policy recorded for the earlier one.
     */
    private final ConcurrentHashMap<Request2, Request2> canceledRequests = new ConcurrentHashMap<Request2, Request2>();

    private HttpClientConfig config;
    private ExecutorService workerExecutor = Executors.newCachedThreadPool();
    private ResponseCache cache;

    private static final MediaType jsonType = MediaType.parse("application/json");
    private static final MediaType multipartType = MediaType.parse("multipart/form-data");

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Re-initializes only when given a different config object; each new config gets a new
     * response cache sized from it.
     */
    public synchronized void init(HttpClientConfig config) {
        if (this.config == config) {
            return;
        }
        this.config = config;
        Provider.init(config.context);
        cache = new ResponseCache(config.context, config.memoryCacheSize, config.diskCacheSize);
    }

    /**
     * Start hooks run on the calling thread in the order onRequestStart, onBegin, onPrepare, and
     * retryCount is reset to zero. On the main thread the call is built on the worker pool, so
     * buildCall, which may read the response cache and deliver a cached result, runs off the main
     * thread.
     */
    public void sendAsync(final T request) {
        ResponseHandler handler = request.handler;
        if (handler != null) {
            request.retryCount = 0;
            handler.onRequestStart(request);
            request.handler.dispatchBegin();
            request.handler.dispatchPrepare();
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    enqueueCall(request);
                }
            });
        } else {
            enqueueCall(request);
        }
    }

    /**
     * Unlike sendAsync, this skips onBegin, leaves retryCount unchanged and blocks for the raw
     * Response. No result, error or finish callbacks are dispatched here, though buildCall may
     * still deliver a cached response under the IMMEDIATELY policy.
     */
    public Response sendSync(final T request) throws IOException {
        ResponseHandler handler = request.handler;
        if (handler != null) {
            handler.onRequestStart(request);
            request.handler.dispatchPrepare();
        }
        Call call = buildCall(request);
        return call.execute();
    }

    public Request2.RequestBuilder newRequest(String url) {
        Request2.RequestBuilder builder = new Request2.RequestBuilder<>(this);
        builder.url(url);
        return builder;
    }

    private Call buildCall(T request) {
        CacheConfig cacheConfig = request.cacheConfig;
        // With the IMMEDIATELY policy, a fresh cached response is delivered before the network
        // call, and the call still goes out; its result is later compared against that cache entry
        // in deliverResponse.
        boolean ro = cacheConfig != null && !cacheConfig.skipCacheRead && cacheConfig.cachePolicy == CacheConfig.CachePolicy.IMMEDIATELY;
        if (ro) {
            tryServeFromCache(request, cacheConfig);
        }
        Request.Builder builder = new Request.Builder();
        OkHttpClient requestClient = null;
        // A per-request timeout applies to connect and read only; write keeps the base client's
        // value.
        if (request.timeoutSeconds > 0) {
            requestClient = config.client.newBuilder().connectTimeout(request.timeoutSeconds, TimeUnit.SECONDS).readTimeout(request.timeoutSeconds, TimeUnit.SECONDS).build();
        }
        // Body precedence: multipart when any file or raw part exists, else JSON when jsonBody is
        // set, else a form-encoded body of bodyParams (empty when there are none).
        if (HttpMethod.permitsRequestBody(request.method)) {
            if (request.fileParts.size() > 0 || request.parts.size() > 0) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, Request2.FilePart> entry : request.fileParts.entrySet()) {
                    Request2.FilePart part = entry.getValue();
                    // Every file and raw part is labelled multipart/form-data; a progress listener
                    // wraps the body so that upload progress is reported per part.
                    RequestBody fileBody = RequestBody.create(multipartType, part.data);
                    if (part.progressListener != null) {
                        fileBody = new ProgressRequestBody(fileBody, request, part.progressListener);
                    }
                    multipartBuilder.addFormDataPart(entry.getKey(), part.fileName, fileBody);
                }
                for (Map.Entry<String, Request2.Part> entry : request.parts.entrySet()) {
                    Request2.Part part = entry.getValue();
                    RequestBody textBody = RequestBody.create(multipartType, part.data);
                    if (part.progressListener != null) {
                        textBody = new ProgressRequestBody(textBody, request, part.progressListener);
                    }
                    multipartBuilder.addFormDataPart(entry.getKey(), part.fileName, textBody);
                }
                // Plain body params are added as text fields when the body is multipart, so they
                // are not lost.
                for (Map.Entry<String, Object> entry : request.bodyParams.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), toStringOrEmpty(entry.getValue()));
                }
                builder.method(request.method, multipartBuilder.build());
                // Uploads default to the 60 s read/write client unless a per-request timeout was
                // set.
                if (requestClient == null) {
                    requestClient = config.timeoutClient;
                }
            } else if (request.jsonBody != null) {
                builder.method(request.method, RequestBody.create(jsonType, request.jsonBody));
            } else {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : request.bodyParams.entrySet()) {
                    formBuilder.add(entry.getKey(), toStringOrEmpty(entry.getValue()));
                }
                builder.method(request.method, formBuilder.build());
            }
        } else {
            builder.get();
        }
        // addHeader keeps duplicates; a null value is sent as an empty string.
        if (request.headers != null) {
            for (Map.Entry<String, Object> entry : request.headers.entrySet()) {
                builder.addHeader(entry.getKey(), toStringOrEmpty(entry.getValue()));
            }
        }
        builder.url(request.url);
        requestClient = requestClient != null ? requestClient : config.client;
        Call call = requestClient.newCall(builder.build());
        request.call = call;

        // Registration under the tag happens for every built call, sync or async; the per-tag set
        // is itself locked while adding.
        ConcurrentSet<T> set;
        synchronized (tagSets) {
            set = tagSets.get(request.tag);
            if (set == null) {
                set = new ConcurrentSet<>();
                tagSets.put(request.tag, set);
            }
        }
        synchronized (set) {
            set.add(request);
        }
        // startTime is taken after the call is built, so cache lookup and body building are not
        // counted.
        request.startTime = System.currentTimeMillis();
        return call;
    }

    private void enqueueCall(T request) {
        Call call = buildCall(request);
        call.enqueue(new RequestCallback(request));
    }

    /**
     * Returns true only when a cached entry exists and is no older than maxAgeSeconds, and in that
     * case it has already delivered the entry with fromCache set. Body params override URL params
     * of the same name in the lookup. Example: maxAgeSeconds 60 and an entry written 45 s ago
     * gives 45000 <= 60000, so it is served; at 61 s it is not, and the caller carries on.
     */
    private boolean tryServeFromCache(T request, CacheConfig cacheConfig) {
        Map<String, Object> allParams = new HashMap<>();
        allParams.putAll(request.urlParams);
        allParams.putAll(request.bodyParams);
        CacheEntry entry = cache.get(request.cacheKey, allParams, request.headers, request.cacheConfig);
        if (entry == null) {
            return false;
        }

        long duration = System.currentTimeMillis() - entry.getTime();
        long maxAge = cacheConfig.maxAgeSeconds * 1000;
        if (duration <= maxAge) {
            deliverResponse(request, entry.getStatusCode(), entry.getBody(), entry.getHeaders(), true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the raw string for String, a JSONObject (or null when parsing fails) for JSONObject,
     * and otherwise Gson's result for the given type; Gson errors propagate to the caller. The
     * do/while(false) only provides break as an early exit.
     */
    static Object parseBody(String content, Type type) {
        Object result = content;
        do {
            if (type == String.class) {
                break;
            }
            if (type == JSONObject.class) {
                try {
                    result = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
                break;
            }
            Gson gson = new Gson();
            result = gson.fromJson(content, type);
        } while (false);
        return result;
    }

    /**
     * Finds the error type. When the parameterized supertype has two arguments, the second one is
     * used; otherwise it climbs to the raw class's generic superclass. Example: MyHandler<X>
     * extends ResponseHandler<X, ApiError>, and a handler extends MyHandler<User>. The first step
     * sees one argument, climbs to ResponseHandler<X, ApiError>, and returns ApiError. A
     * non-parameterized superclass makes the cast throw, which deliverResponse catches.
     */
    private static Type resolveResponseType(ParameterizedType superclass) {
        Type[] args = superclass.getActualTypeArguments();
        if (args.length == 2) {
            return args[1];
        } else {
            Class rawType = (Class) superclass.getRawType();
            ParameterizedType genericSuperclass = (ParameterizedType) rawType.getGenericSuperclass();
            Type type = resolveResponseType(genericSuperclass);
            return type;
        }
    }

    /**
     * Parses and dispatches one response. Cached deliveries (fromCache true) produce at most a
     * success callback and no finish. Network deliveries produce one of cache-success, failure or
     * error, or nothing when unchanged from the cache, followed by finish from the finally block.
     */
    private void deliverResponse(final T request, int statusCode, String body, Map<String, String> headers, boolean fromCache) {
        final ResponseHandler handler = request.handler;
        if (handler == null) {
            return;
        }
        handler.onRawResponse(body);
        handler.setStatusCode(statusCode);
        // The status dispatched is read back through getStatusCode, so a subclass overriding the
        // getter or setter controls it.
        final int statusCode2 = handler.getStatusCode();
        handler.setHeaders(headers);
        MainThreadPoster poster = request.poster;
        try {
            Type defaultBodyType = String.class;
            Type superclass = handler.getClass().getGenericSuperclass();
            // Skips non-generic intermediate subclasses up to the first parameterized supertype.
            // Reaching Object yields null, and then both the body and error types stay String.
            while (superclass instanceof Class) {
                superclass = ((Class) superclass).getGenericSuperclass();
            }
            Type contentType = defaultBodyType;
            Type errorType = defaultBodyType;
            if (superclass != null) {
                ParameterizedType actualType = (ParameterizedType) superclass;
                contentType = actualType.getActualTypeArguments()[0];
                // An unresolved type variable falls back to its first bound, e.g. Object for an
                // unbounded one.
                if (contentType instanceof TypeVariable) {
                    contentType = ((TypeVariable) contentType).getBounds()[0];
                }
                errorType = resolveResponseType(actualType);
            }
            if (handler.isSuccessful()) {
                final Object content = parseBody(body, contentType);

                handler.setBody(content);
                // Marks the handler so that the later network result for the same request can be
                // compared with this cached one.
                if (fromCache) {
                    handler.fromCache = true;
                    if (poster != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                handler.dispatchSuccess(statusCode2, content);
                            }
                        };
                        poster.post(new RequestRunnable(request, runnable));
                    } else {
                        //使用请求的tag作为锁，避免一个handler的相关回调同时执行
                        synchronized (request.tag) {
                            handler.dispatchSuccess(statusCode2, content);
                        }
                    }
                    return;
                }

                //已回调过的缓存结果与本次响应一致时，不再回调
                CacheConfig cacheConfig = request.cacheConfig;
                // Applies only when this handler already got a cached result. Same status and body
                // as the latest cache entry, plus the responseMatcher's verdict on headers when
                // set, suppress both the cache write and the success callback.
                if (cacheConfig != null && handler.fromCache) {
                    CacheEntry entry = cache.getLast(request.cacheKey);
                    boolean matches = true;
                    if (entry == null || statusCode != entry.getStatusCode() || !TextUtils.equals(body, entry.getBody())) {
                        matches = false;
                    } else if (cacheConfig.responseMatcher != null) {
                        matches = cacheConfig.responseMatcher.matches(headers, entry.getHeaders());
                    }
                    if (matches) {
                        return;
                    }
                }

                // 保存缓存
                if (cacheConfig != null && !cacheConfig.skipCacheWrite) {
                    // The cache stores merged URL and body params, body params winning, matching
                    // the lookup in tryServeFromCache.
                    Map<String, Object> requestParams = new HashMap<>();
                    requestParams.putAll(request.urlParams);
                    requestParams.putAll(request.bodyParams);
                    cache.put(request.cacheKey, requestParams, request.headers, statusCode, body, headers, cacheConfig);
                }

                // Network successes are reported through dispatchCacheSuccess, whether or not
                // caching is configured, while cached results go through dispatchSuccess.
                if (poster != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            handler.dispatchCacheSuccess(statusCode2, content);
                        }
                    };
                    poster.post(new RequestRunnable(request, runnable));
                } else {
                    synchronized (request.tag) {
                        handler.dispatchCacheSuccess(statusCode2, content);
                    }
                }
                return;
            }
            // Non-2xx entries read from the cache are dropped silently.
            if (fromCache) {
                return;
            }
            // The error body is parsed with the handler's second type argument, or as a String
            // when none was found.
            final Object error = parseBody(body, errorType);

            handler.setErrorBody(error);
            if (poster != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.dispatchFailure(statusCode2, error);
                    }
                };
                poster.post(new RequestRunnable(request, runnable));
            } else {
                synchronized (request.tag) {
                    handler.dispatchFailure(statusCode2, error);
                }
            }
        } catch (final Exception e) {
            // onException runs on the current thread before the error callback; for a cached
            // delivery nothing else is dispatched.
            handler.onException(e);
            if (fromCache) {
                return;
            }
            if (poster != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.dispatchError(e);
                    }
                };
                poster.post(new RequestRunnable(request, runnable));
            } else {
                synchronized (request.tag) {
                    handler.dispatchError(e);
                }
            }
        } finally {
            // Runs after every network delivery, including the unchanged-cache early return, so
            // finish comes after the result callback.
            if (fromCache) {
                return;
            }
            if (poster != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.dispatchFinish();
                    }
                };
                poster.post(new RequestRunnable(request, runnable));
            } else {
                synchronized (request.tag) {
                    handler.dispatchFinish();
                }
            }
        }
    }

    private static String toStringOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    private class RequestCallback implements Callback {
        Request2 request;

        RequestCallback(Request2 request) {
            this.request = request;
        }

        @Override
        public void onFailure(Call call, IOException exception) {
            // Cancelled calls get no callbacks at all, not even finish.
            if (call.isCanceled()) {
                return;
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            final ResponseHandler handler = request.handler;
            if (handler == null) {
                return;
            }
            handler.onException(exception);
            try {
                // A retry is started alongside the error and finish callbacks below, not instead
                // of them.
                if (request.retryPolicy != null) {
                    synchronized (request.tag) {
                        Request2 lastRequest = canceledRequests.get(request);
                        // An earlier equal request's retry policy is cancelled and its entry
                        // replaced, so only the newest attempt's retry stays live.
                        if (lastRequest != null) {
                            lastRequest.retryPolicy.cancel();
                            canceledRequests.remove(lastRequest);
                        }
                        canceledRequests.put(request, request);
                        request.retryPolicy.retry(HttpManager.this, request, exception);
                    }
                }

                // 根据缓存策略，如果成功获取到缓存结果，直接返回
                CacheConfig cacheConfig = request.cacheConfig;
                // For ON_ERROR, a fresh cached response replaces the error callback. Finish still
                // follows from the finally block, and deliverResponse adds none for cached data.
                if (cacheConfig != null && !cacheConfig.skipCacheRead && cacheConfig.cachePolicy == CacheConfig.CachePolicy.ON_ERROR) {
                    if (tryServeFromCache((T) request, cacheConfig)) {
                        return;
                    }
                }

                if (request.poster != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            handler.dispatchError(exception);
                        }
                    };
                    request.poster.post(new RequestRunnable(request, runnable));
                } else {
                    synchronized (request.tag) {
                        handler.dispatchError(exception);
                    }
                }
            } finally {
                if (request.poster != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            handler.dispatchFinish();
                        }
                    };
                    request.poster.post(new RequestRunnable(request, runnable));
                } else {
                    synchronized (request.tag) {
                        handler.dispatchFinish();
                    }
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            String body = null;
            try {
                // A body that cannot be read is passed on as null and is still dispatched with the
                // status code.
                body = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int statusCode = response.code();
            Map<String, String> headers = new HashMap<>();
            Headers okHeaders = response.headers();
            // Repeated header names keep only the last value.
            for (int i = 0; i < okHeaders.size(); ++i) {
                headers.put(okHeaders.name(i), okHeaders.value(i));
            }
            // Checked after reading the body, so a call cancelled meanwhile is still dropped.
            if (call.isCanceled()) {
                return;
            }
            if (request.handler == null) {
                return;
            }
            deliverResponse((T) request, statusCode, body, headers, false);
        }
    }
}
