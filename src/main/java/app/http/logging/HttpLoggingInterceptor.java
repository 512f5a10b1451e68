/*
 * Logs each call passing through OkHttp's interceptor chain to logcat under one tag. The level is
 * read once per call into a local, so a concurrent setLevel cannot mix levels within one call.
 * NONE passes the request straight on. HEADERS adds header lines and end markers. BODY also logs
 * both bodies, decoded with the charset of their content type or else UTF-8.
 */
package app.http.logging;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and reply to logcat, as much as the level says.
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum HttpLogLevel {
        /** Nothing is logged. */
        NONE,
        /** Request and reply lines. */
        BASIC,
        /** Lines and headers. */
        HEADERS,
        /** Lines, headers and bodies. */
        BODY
    }

    /**
     * Volatile, so a level set on one thread is seen by calls running on network threads.
     */
    private volatile HttpLogLevel level = HttpLogLevel.NONE;

    public void setLevel(HttpLogLevel level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpLogLevel level = this.level;
        Request request = chain.request();
        if (level == HttpLogLevel.NONE) {
            return chain.proceed(request);
        }
        boolean logBody = level == HttpLogLevel.BODY;
        boolean logHeaders = logBody || level == HttpLogLevel.HEADERS;

        RequestBody requestBody = request.body();
        Log.d(TAG, "--> " + request.method() + ' ' + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
            if (logBody && requestBody != null) {
                // The request body is written into a separate buffer only for logging; the request
                // passed on is the same object.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Log.d(TAG, buffer.readString(charset(requestBody.contentType())));
            }
            Log.d(TAG, "--> END " + request.method());
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // The timing covers only chain.proceed: the network exchange and any later interceptors,
        // but not the logging above.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        Log.d(TAG, "<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url()
                + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
            if (logBody && responseBody != null) {
                // Reads from a clone of the buffered source, so the caller still gets the whole body.
                BufferedSource source = responseBody.source();
                // Requesting Long.MAX_VALUE bytes loads the whole body into the source's buffer
                // before it is logged.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                Log.d(TAG, buffer.clone().readString(charset(responseBody.contentType())));
            }
            Log.d(TAG, "<-- END HTTP");
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            Log.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charset(MediaType contentType) {
        // With no content type, or one without a charset parameter, the body is decoded as UTF-8.
        // For example, text/plain; charset=ISO-8859-1 decodes as Latin-1.
        Charset charset = contentType != null ? contentType.charset(UTF8) : null;
        return charset != null ? charset : UTF8;
    }
}
