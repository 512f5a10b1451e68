/*
 * Request2 carries everything about one HTTP request, and RequestBuilder is the only way shown to
 * make one. The builder collects a URL, parameters, an optional JSON body, headers and byte parts,
 * and build() turns them into a Request2. It picks the method, sends the parameters either to the
 * query or to the body, appends the query parameters to the URL and keeps the URL as given for the
 * cache key. enqueue adds the main-thread poster and a handler and passes the request to
 * sendAsync, while execute passes it to sendSync with neither. The builder never sets call,
 * startTime, retryPolicy, retryCount, timeoutSeconds, cacheConfig or fileParts.
 */
package com.ximalaya.ting.httpclient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * One request as HttpManager sends it. Built with {@link RequestBuilder}.
 */
public class Request2 {
    String url;
    String method;
    Object tag;
    /**
     * build sets this to the builder's URL before query parameters are added, so GETs of one URL
     * with different parameters share one key.
     */
    String cacheKey;
    CacheConfig cacheConfig;
    int timeoutSeconds;
    int retryCount;
    RetryPolicy retryPolicy;
    /**
     * build fills only one of urlParams and bodyParams from the builder's parameters, depending on
     * the method it chose.
     */
    Map<String, Object> urlParams = new HashMap<>();
    Map<String, Object> bodyParams = new HashMap<>();
    /**
     * Stays null when the builder got no headers; otherwise it is a new HashMap, so later changes
     * to the caller's map do not reach the request.
     */
    Map<String, Object> headers;
    String jsonBody;
    /**
     * LinkedHashMap keeps the parts in the order they were added.
     */
    Map<String, FilePart> fileParts = new LinkedHashMap<>();
    Map<String, Part> parts = new LinkedHashMap<>();
    ResponseHandler handler;
    /**
     * Only enqueue sets this; a request sent with execute keeps it null.
     */
    MainThreadPoster poster;
    Call call;
    long startTime;

    /**
     * Receives the bytes written of one multipart part.
     */
    public interface ProgressListener {
        void onProgress(Request2 request, long bytesWritten, long contentLength);
    }

    /**
     * Schedules another attempt after a failed call. HttpManager cancels the previous policy of a
     * request before it asks for a new retry.
     */
    public interface RetryPolicy {
        void retry(HttpManager manager, Request2 request, IOException exception);

        void cancel();
    }

    /**
     * A raw multipart part.
     */
    public static class Part {
        final String fileName;
        final byte[] data;
        final ProgressListener progressListener;

        public Part(String fileName, byte[] data, ProgressListener progressListener) {
            this.fileName = fileName;
            this.data = data;
            this.progressListener = progressListener;
        }
    }

    /**
     * A multipart part read from a file.
     */
    public static class FilePart {
        final String fileName;
        final File data;
        final ProgressListener progressListener;

        public FilePart(String fileName, File data, ProgressListener progressListener) {
            this.fileName = fileName;
            this.data = data;
            this.progressListener = progressListener;
        }
    }

    public static class RequestBuilder<T extends Request2> {
        private final HttpManager<T> manager;
        private String url;
        /**
         * setParams can replace this with null, and build then adds no parameters.
         */
        private Map<String, Object> params = new HashMap<>();
        private String body;
        private Map<String, ?> headers;
        /**
         * Adding a second part under the same name replaces the first, but the part keeps the
         * first one's position in the order.
         */
        private final Map<String, Part> parts = new LinkedHashMap<>();

        RequestBuilder(HttpManager<T> manager) {
            this.manager = manager;
        }

        public RequestBuilder<T> url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder<T> setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        /**
         * Sent as the JSON body of a POST.
         */
        public RequestBuilder<T> setBody(String body) {
            this.body = body;
            return this;
        }

        public RequestBuilder<T> headers(Map<String, ?> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder<T> addPart(String name, String fileName, byte[] data) {
            // Parts added here have no progress listener.
            parts.put(name, new Part(fileName, data, null));
            return this;
        }

        public void enqueue(ResponseHandler handler) {
            T request = build(handler);
            request.poster = MainThreadPoster.getInstance();
            manager.sendAsync(request);
        }

        /**
         * Sends on the calling thread; the caller owns the Response and must close it.
         */
        public Response execute() throws IOException {
            // The handler is null, so no response callback is attached.
            return manager.sendSync(build(null));
        }

        @SuppressWarnings("unchecked")
        private T build(ResponseHandler handler) {
            Request2 request = new Request2();
            // A body or a part makes the request a POST, otherwise it is a GET.
            request.method = body != null || !parts.isEmpty() ? "POST" : "GET";
            request.jsonBody = body;
            request.parts.putAll(parts);
            if (headers != null) {
                request.headers = new HashMap<>(headers);
            }
            if (params != null) {
                // permitsRequestBody is true for POST and false for GET. Because those are the
                // only methods build picks, parameters go in the body exactly when a body or part
                // exists. For example, setBody("{}") with {a=1} gives a POST with a=1 in
                // bodyParams and no query.
                if (HttpMethod.permitsRequestBody(request.method)) {
                    request.bodyParams.putAll(params);
                } else {
                    request.urlParams.putAll(params);
                }
            }
            // url must be a URL that HttpUrl.parse accepts; for any other string parse returns
            // null and newBuilder throws.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, Object> entry : request.urlParams.entrySet()) {
                // A null value becomes an empty query value: {a=null} gives "?a=".
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
            request.url = urlBuilder.build().toString();
            request.cacheKey = url;
            // The request object itself serves as its own tag.
            request.tag = request;
            request.handler = handler;
            return (T) request;
        }
    }
}
