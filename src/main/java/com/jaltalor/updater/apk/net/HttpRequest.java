/*
 * Collects form parameters, lets a subclass rewrite them through buildParams, and sends them with
 * HttpURLConnection on a shared cached thread pool. A GET puts them in the query string; any other
 * method sends them as a UTF-8 form body. Each result goes back through a static main-looper
 * Handler: a 200 response as onLoadSuccess with the whole body, anything else as onLoadFailure.
 * There is no cancellation, and a listener that is null at delivery drops the result.
 */
package com.jaltalor.updater.apk.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form request sent on a background thread. The listener is called on the main thread.
 */
public class HttpRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT = 15 * 1000;

    /**
     * The order of insertion is the order sent. Adding a key twice replaces its value but keeps
     * the key's first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String method = "GET";
    private String url;
    private Listener listener;

    public interface Listener {
        void onLoadFailure(int code, String msg);

        void onLoadSuccess(Response response);
    }

    public static class Response {
        private final int code;
        private final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null value is sent as an empty string.
     */
    public void addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /**
     * The parameters as they are sent. SignedRequest adds its signature here.
     */
    protected Map<String, String> buildParams(Map<String, String> params) {
        return params;
    }

    public void execute() {
        // The copy is taken on the calling thread, so later addParam calls do not affect this
        // request, and additions made by buildParams never stay in params. Each execute builds the
        // parameters anew, so SignedRequest gets a fresh timestamp and sign each time.
        final Map<String, String> sendParams = buildParams(new LinkedHashMap<>(params));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String query = encode(sendParams);
                    boolean isGet = "GET".equalsIgnoreCase(method);
                    // E.g. url "/p?v=1" with query "a=1" gives "/p?v=1&a=1", and "/p" gives
                    // "/p?a=1". An empty query leaves url as it is.
                    String requestUrl = isGet && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
                    connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // For other methods the encoded form is written as the body before
                    // getResponseCode sends the request.
                    if (!isGet) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(query.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                    final int code = connection.getResponseCode();
                    // Any status other than 200, including other 2xx codes, reaches onLoadFailure
                    // with the HTTP code and reason phrase, and the finally block still
                    // disconnects.
                    if (code != HttpURLConnection.HTTP_OK) {
                        notifyFailure(code, connection.getResponseMessage());
                        return;
                    }
                    final String body = readText(connection.getInputStream());
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoadSuccess(new Response(code, body));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions, including URL, connection and encoding errors, are reported with
                    // code -1, which no HTTP status uses.
                    Log.w("ApkUpdateTAG", "HttpRequest execute() " + url, e);
                    notifyFailure(-1, e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void notifyFailure(final int code, final String msg) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadFailure(code, msg);
                }
            }
        });
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder applies form encoding to keys and values, e.g. {q: "a b", t: "x&y"} gives
            // "q=a+b&t=x%26y".
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readText(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
