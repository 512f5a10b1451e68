/*
 * Logs OkHttp requests and responses line by line through a Logger, at a detail level chosen with
 * setLevel. intercept reads the level once, writes the request start line, and at HEADERS or BODY
 * also writes headers and a text or omitted body. It then times chain.proceed and writes the
 * status line, headers and body in the same way. URLs that shouldLog rejects get only the request
 * start line and any failure line. Binary bodies are skipped in the log and handed to the
 * onBodyOmitted hook.
 */
package com.ximalaya.ting.kid.util;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class HttpLoggingInterceptor implements Interceptor {

    /**
     * Receives every log line; the no-argument constructor sends lines to android Log.d under the
     * tag OkHttp.
     */
    private final Logger logger;

    /**
     * Levels build on each other: BASIC writes start and end lines, HEADERS adds headers, and BODY
     * adds bodies, while NONE passes requests through with no logging at all.
     */
    public enum Level {

        NONE,

        BASIC,

        HEADERS,

        BODY
    }

    public interface Logger {

        void log(String message);
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public HttpLoggingInterceptor() {
        this(new Logger() {

            public void log(String message) {
                Log.d("OkHttp", message);
            }
        });
    }

    /**
     * volatile so a setLevel call from another thread is seen by later intercept calls; it starts
     * at NONE, so nothing is logged until setLevel is called.
     */
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * A Content-Encoding such as gzip makes the body unreadable as text, so it is left out; a
     * missing header or the value identity counts as plain.
     */
    private boolean isBodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Samples at most the first 64 bytes and up to 16 code points, and any ISO control character
     * that is not whitespace marks the buffer as binary. For example, a leading zero byte returns
     * false, while a tab or newline passes. The check reads a copy, so the caller's buffer stays
     * unread.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // Truncated UTF-8 sequence.
            return false;
        }
    }

    /**
     * Returns false for URLs containing any of three fixed substrings or ending in .png or .jpg;
     * such calls still get their start line but no headers, bodies or response line.
     */
    private boolean shouldLog(String url) {
        if (url.contains("media-cdn.example/mermaid/collector")) {
            return false;
        }
        if (url.contains("xdcs-collector.vendor.example/api/v1/statistics")) {
            return false;
        }
        if (url.contains("mermaid.vendor.example")) {
            return false;
        }
        return !(url.endsWith(".png") || url.endsWith(".jpg"));
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        // Rejecting null keeps intercept from ever comparing against a null level.
        Objects.requireNonNull(level, "level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once so that a concurrent setLevel cannot change the level partway through one
        // exchange.
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        String requestStartMessage = "--> " + request.method() + ' ' + request.url()
            + (connection != null ? " " + connection.protocol() : "");
        // At BASIC the body size goes on the start line because no headers block follows it; a
        // length of -1 means unknown.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        // Decided once and reused for both the request part and the response part.
        boolean shouldLog = shouldLog(request.url().toString());
        logger.log(requestStartMessage);

        if (logHeaders && shouldLog) {
            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    logger.log("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logger.log("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logger.log(name + ": " + headers.value(i));
                }
            }

            if (!logBody || !hasRequestBody) {
                logger.log("--> END " + request.method());
            }
            else if (isBodyEncoded(request.headers())) {
                logger.log("--> END " + request.method() + " (encoded body omitted)");
            }
            else {
                // The body is written into a separate buffer, so reading it for the log does not
                // consume the bytes that are sent.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = UTF_8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // charset(UTF_8) falls back to UTF-8 when the media type names no charset.
                    charset = contentType.charset(UTF_8);
                }

                logger.log("");
                if (isPlaintext(buffer)) {
                    logger.log(buffer.readString(charset));
                    logger.log("--> END " + request.method()
                        + " (" + requestBody.contentLength() + "-byte body)");
                }
                else {
                    onBodyOmitted(buffer);
                    logger.log("--> END " + request.method() + " (binary "
                        + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        // The timing covers only chain.proceed, that is the rest of the chain and the network, not
        // the request logging above.
        long startNs = System.nanoTime();
        Response response = null;
        try {
            response = chain.proceed(request);
        }
        catch (Exception e) {
            // Failures are logged whatever shouldLog says and rethrown unchanged, so callers still
            // receive the original exception.
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // A contentLength of -1 means the response gave no length, which is shown as
        // unknown-length.
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        if (shouldLog) {
            logger.log("<-- " + response.code() + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms"
                + (!logHeaders ? ", " + bodySize + " body" : "") + ')');
        }

        if (logHeaders && shouldLog) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log(headers.name(i) + ": " + headers.value(i));
            }

            // HttpHeaders.hasBody is false for exchanges such as HEAD requests or 204 and 304
            // responses, so the body is not touched in those cases.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                logger.log("<-- END HTTP");
            }
            else if (isBodyEncoded(response.headers())) {
                logger.log("<-- END HTTP (encoded body omitted)");
            }
            else {
                // Requesting Long.MAX_VALUE pulls the whole body into the source's own buffer
                // without consuming it, so the caller can still read the full body afterwards.
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF_8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF_8);
                }

                if (!isPlaintext(buffer)) {
                    // The buffer passed here is the live buffer behind the response body, so an
                    // override that reads from it consumes bytes the caller would otherwise
                    // receive.
                    onBodyOmitted(buffer);
                    logger.log("");
                    logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    return response;
                }

                // An empty body prints no text section, only the END line.
                if (contentLength != 0) {
                    logger.log("");
                    // clone() reads from a copy, leaving the body's buffer intact for the caller.
                    logger.log(buffer.clone().readString(charset));
                }

                logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }

        return response;
    }

    /**
     * Called with the buffered body when a binary body is left out of the log.
     */
    protected void onBodyOmitted(Buffer buffer) {
    }
}
