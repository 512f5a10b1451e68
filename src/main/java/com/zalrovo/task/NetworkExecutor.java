/*
 * Enum singleton whose execute builds an HttpURLConnection from a request's method, URL, params
 * and headers. It then attaches stored cookies, sends the encoded params as the body for non-GET
 * methods, saves the response cookies and reads the body as UTF-8. The cookie store is fetched
 * from NoHttp's config on every call. Without NoHttp.initialize, that lookup's
 * IllegalStateException comes back inside the response. The elapsed time covers the whole call,
 * setup included.
 */
package com.zalrovo.task;

import com.zalrovo.NoHttp;
import com.zalrovo.cookie.DBCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Runs a request synchronously over HttpURLConnection. Cookies go through the configured cookie
 * store, which keeps nothing while disabled. Failures come back inside the response, never as a
 * thrown exception.
 */
public enum NetworkExecutor {

    INSTANCE;

    private static final int TIMEOUT = 10 * 1000;

    public <T> HttpResponse<T> execute(HttpRequest<T> request) {
        long start = System.currentTimeMillis();
        // These defaults remain when a step fails: code 0 with a null message and content means no
        // reply was read.
        int code = 0;
        String message = null;
        String content = null;
        Exception exception = null;
        HttpURLConnection connection = null;
        try {
            boolean isGet = "GET".equals(request.getMethod());
            String params = encodeParams(request.getParams());
            String url = request.getUrl();
            if (isGet && params.length() > 0) {
                // Params join an existing query with "&", otherwise with "?": "/a?x=1" plus "y=2"
                // gives "/a?x=1&y=2".
                url += (url.contains("?") ? "&" : "?") + params;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A new CookieManager is made for each call over the shared store, with ACCEPT_ALL so
            // cookies from any host are kept. Cookie headers go in through addRequestProperty, so
            // they sit beside the request's own headers rather than replacing them.
            CookieManager cookieManager = getCookieManager();
            // new URI throws URISyntaxException for characters that URL accepts, such as spaces,
            // and that turns the whole call into a failed response.
            URI uri = new URI(url);
            if (cookieManager != null) {
                for (Map.Entry<String, List<String>> entry : cookieManager.get(uri, connection.getRequestProperties()).entrySet()) {
                    for (String value : entry.getValue()) {
                        connection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            if (!isGet) {
                connection.setDoOutput(true);
                if (request.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", request.getContentType());
                }
                // The body is always the form-encoded params, whatever the content type; with no
                // params an empty body is still sent.
                byte[] body = params.getBytes("UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            code = connection.getResponseCode();
            message = connection.getResponseMessage();
            if (cookieManager != null) {
                cookieManager.put(uri, connection.getHeaderFields());
            }
            // For codes of 400 and above the body is on the error stream, which may be null. A 404
            // page therefore still comes back as content, with isSuccess true.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                content = readText(in);
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new HttpResponse<>(code, message, content, exception, System.currentTimeMillis() - start);
    }

    private static CookieManager getCookieManager() {
        DBCookieStore cookieStore = NoHttp.getInitializeConfig().getCookieStore();
        if (cookieStore == null || !cookieStore.isEnable()) {
            return null;
        }
        return new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
    }

    private static String encodeParams(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values encode as empty, so {a=1, b=null} gives "a=1&b="; the order follows the
            // map's iteration order.
            if (builder.length() > 0) builder.append('&');
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static String readText(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
