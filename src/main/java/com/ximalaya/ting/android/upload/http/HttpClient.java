/*
 * Sends upload requests over an OkHttp client derived from the shared BaseCall client. It turns
 * every outcome, whether an HTTP reply, a transport failure or an interceptor error, into an
 * UploadResponse. Each request carries a RequestTag that a network interceptor fills with the peer
 * address and the elapsed time, and parseResponse copies those into the result. execute and
 * postBytes block and return the result, while enqueue hands it to a ResultCallback; sendStat
 * calls enqueue with no callback. An optional RequestInterceptor may edit each builder after the
 * headers are set and before the request is built.
 */
package com.ximalaya.ting.android.upload.http;

import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.upload.CancelCheck;
import com.ximalaya.ting.android.upload.common.UploadUrls;
import com.ximalaya.ting.android.upload.util.ThreadUtils;
import com.ximalaya.ting.android.upload.util.Params;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Upload HTTP client built from the shared BaseCall client. Both the synchronous (execute,
 * postBytes) and asynchronous (enqueue) paths report results as an UploadResponse.
 */
public final class HttpClient {

    private OkHttpClient okHttpClient;
    /**
     * Null until setRequestInterceptor is called; while it is null, requests are sent unchanged.
     */
    private RequestInterceptor requestInterceptor;

    /**
     * @param connectTimeout 连接超时
     * @param readTimeout    读超时
     */
    public HttpClient(int connectTimeout, int readTimeout) {
        // Starts from the shared client's builder so its configuration carries over, then adds
        // timing and overrides the timeouts for the new client.
        OkHttpClient.Builder builder = BaseCall.getInstanse().getOkHttpClient(null).newBuilder();

        // Runs as a network interceptor, so it sees the real connection. It times only
        // chain.proceed and writes the figures into the request's RequestTag, which execute and
        // enqueue read after the call.
        Interceptor timeoutInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long t1 = System.currentTimeMillis();
                Response response = chain.proceed(request);
                long t2 = System.currentTimeMillis();
                RequestTag tag = (RequestTag) request.tag();
                String remoteAddress = "";
                // Reading the peer address is best effort: on failure the tag keeps an empty
                // address, but the timing is still recorded.
                try {
                    Socket socket = chain.connection().socket();
                    SocketAddress socketAddress = socket.getRemoteSocketAddress();
                    remoteAddress = socketAddress.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tag.remoteAddress = remoteAddress;
                tag.elapsedMillis = t2 - t1;
                return response;
            }
        };

        if (!builder.networkInterceptors().contains(timeoutInterceptor)) {
            builder.addNetworkInterceptor(timeoutInterceptor);
        }

        // Both values are in seconds, so HttpClient(10, 30) allows 10 s to connect and 30 s
        // between reads.
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        // In OkHttp a zero write timeout means none, so sending a body has no time limit.
        builder.writeTimeout(0, TimeUnit.SECONDS);
        okHttpClient = builder.build();
    }

    /**
     * Per-request record filled by the network interceptor. elapsedMillis stays -1 and
     * remoteAddress stays empty if the interceptor never ran, for example when a call fails before
     * any connection is made.
     */
    private static class RequestTag {
        public String remoteAddress;
        public long elapsedMillis;

        public RequestTag() {
            remoteAddress = "";
            elapsedMillis = -1;
        }
    }

    /**
     * Reads the body once as text and parses it as JSON. retCode is the "ret" field, or -1 when
     * that field is absent, and msg is set only for a present nonzero ret: {"ret":3,"msg":"bad"}
     * yields retCode 3 and error "bad". A body that is not JSON leaves an empty JSONObject,
     * retCode 0 and no message. If the body cannot be read at all, msg is set to the parse-error
     * text.
     */
    private static UploadResponse parseResponse(Response response, String remoteAddress, long elapsedMillis, String sign, long file_size) {
        String msg = null;
        int status = response.code();
        int retCode = 0;
        JSONObject json = new JSONObject();
        try {
            String body = response.body().string();
            try {
                json = new JSONObject(body);
                retCode = json.optInt("ret", -1);
                if (json.has("ret") && retCode != 0) {
                    msg = json.optString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            msg = "数据解析错误";
        }

        // The builder's names do not match the response fields. endpoint becomes
        // UploadResponse.path, the remote address becomes serverIp, the elapsed time becomes
        // duration and the request body length becomes sent.
        HttpUrl httpUrl = response.request().url();
        UploadResponse.UploadResponseBuilder builder = new UploadResponse.UploadResponseBuilder();
        builder.setJson(json);
        builder.setStatus(status);
        builder.setRetCode(retCode);
        builder.setEndpoint(httpUrl.encodedPath());
        builder.setPath(remoteAddress);
        builder.setOffset(elapsedMillis);
        builder.setBodyLength(bodyLength(response));
        builder.setErrorMessage(msg);
        builder.setSign(sign);
        builder.setFileSize(file_size);
        return builder.build();
    }

    /**
     * Measures the request body that was sent, not the response: 0 when there is no body and -1
     * when its length cannot be read.
     */
    private static long bodyLength(Response response) {
        try {
            RequestBody body = response.request().body();
            if (body == null) {
                return 0;
            }
            return body.contentLength();
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * With no callback the response is closed unread. Otherwise it is parsed on the calling
     * thread, and only the callback itself runs on the main thread.
     */
    private static void notifyResult(final Response response, final String remoteAddress, final long elapsedMillis, String sign, long file_size, final ResultCallback callback) {
        if (callback == null) {
            response.close();
            return;
        }

        final UploadResponse uploadResponse = parseResponse(response, remoteAddress, elapsedMillis, sign, file_size);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(uploadResponse, uploadResponse.json);
            }
        });
    }

    /**
     * The statistic values travel as request headers on an empty POST body, and with no callback
     * the reply is simply closed. Content-Type is added to the caller's Params, so that object is
     * modified.
     */
    public void sendStat(Params data, boolean file) {
        RequestBody body = RequestBody.create(null, new byte[0]);
        Request.Builder builder = (new Request.Builder()).url(file ? UploadUrls.fileStatUrl() : UploadUrls.blockStatUrl()).post(body);
        data.putValue("Content-Type", "application/octet-stream");
        enqueue(builder, data, null, 0, null);
    }

    /**
     * Applies the headers first, each replacing any header of the same name, then the optional
     * interceptor, then tags the request and sends it asynchronously. Replies reach the callback
     * on the main thread. Interceptor errors and transport failures call the callback directly, on
     * the current thread or an OkHttp thread.
     */
    public void enqueue(final Request.Builder builder, Params headers, final String sign, final long file_size, final ResultCallback callback) {
        if (headers != null) {
            headers.forEach(new Params.Consumer() {
                @Override
                public void accept(String key, Object value) {
                    builder.header(key, value.toString());
                }
            });
        }

        if (requestInterceptor != null) {
            try {
                requestInterceptor.intercept(builder);
            } catch (Exception e) {
                e.printStackTrace();
                // An interceptor failure is reported at once with status -1, and no request is
                // sent.
                if (callback != null) {
                    UploadResponse.UploadResponseBuilder responseBuilder = new UploadResponse.UploadResponseBuilder();
                    responseBuilder.setStatus(-1);
                    responseBuilder.setErrorMessage(e.getMessage());
                    responseBuilder.setSign(sign);
                    responseBuilder.setFileSize(file_size);
                    callback.onResult(responseBuilder.build(), null);
                }
                return;
            }
        }

        final RequestTag tag = new RequestTag();
        builder.tag(tag);
        Request request = builder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Maps the failure to a negative status: -2 cancelled, -1003 unknown host, -1005
                // broken pipe, -1001 timeout, -1004 connect failure, otherwise -1. The order
                // matters: a timeout whose message starts with "Broken pipe" is reported as -1005.
                int status = -1;
                String msg = e.getMessage();
                if (e instanceof CancelCheck.CancelledException) {
                    status = -2;
                } else if (e instanceof UnknownHostException) {
                    status = -1003;
                } else if (msg != null && msg.indexOf("Broken pipe") == 0) {
                    status = -1005;
                } else if (e instanceof SocketTimeoutException) {
                    status = -1001;
                } else if (e instanceof ConnectException) {
                    status = -1004;
                }

                HttpUrl httpUrl = call.request().url();
                UploadResponse.UploadResponseBuilder builder = new UploadResponse.UploadResponseBuilder();
                builder.setStatus(status);
                builder.setErrorMessage(e.getMessage());
                builder.setEndpoint(httpUrl.encodedPath());
                builder.setOffset(tag.elapsedMillis);
                builder.setSign(sign);
                builder.setFileSize(file_size);
                UploadResponse response = builder.build();
                if (callback != null) {
                    callback.onResult(response, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response's request carries the same RequestTag that was set before sending.
                RequestTag requestTag = (RequestTag) response.request().tag();
                notifyResult(response, requestTag.remoteAddress, requestTag.elapsedMillis, sign, file_size, callback);
            }
        });
    }

    /**
     * Affects only calls started after it is set. The return value of intercept is ignored, so an
     * interceptor must edit the builder it is given.
     */
    public void setRequestInterceptor(RequestInterceptor interceptor) {
        this.requestInterceptor = interceptor;
    }

    public static interface RequestInterceptor {
        public Request.Builder intercept(Request.Builder builder) throws XimalayaException;
    }

    /**
     * 同步提交（post）数据。
     */
    public UploadResponse postBytes(String url, byte[] data, int offset, int size, Params headers, String sign, long file_size, ProgressListener listener, CancelCheck task) {
        // A null or empty array sends an empty body and ignores offset and size. Otherwise size
        // bytes starting at offset are sent, typed by the Content-Type header if one is given,
        // else octet-stream.
        RequestBody body;
        if (data == null || data.length <= 0) {
            body = RequestBody.create(null, new byte[0]);
        } else {
            MediaType contentType = MediaType.parse("application/octet-stream");
            if (headers != null) {
                Object value = headers.getValue("Content-Type");
                if (value != null) {
                    contentType = MediaType.parse(value.toString());
                }
            }
            body = RequestBody.create(contentType, data, offset, size);
        }
        // Wraps the body only when progress or cancellation is wanted; the listener's total is
        // file_size, not the length of this chunk.
        if (listener != null || task != null) {
            body = new ProgressRequestBody(body, listener, file_size, task);
        }
        Request.Builder builder = new Request.Builder().url(url).post(body);
        return execute(builder, headers, sign, file_size);
    }

    /**
     * Blocking counterpart of enqueue: it waits for the reply and returns the parsed result. On an
     * exception it returns a result whose status uses the same mapping as enqueue's onFailure.
     */
    public UploadResponse execute(final Request.Builder builder, Params headers, final String sign, final long file_size) {
        if (headers != null) {
            headers.forEach(new Params.Consumer() {
                @Override
                public void accept(String key, Object value) {
                    builder.header(key, value.toString());
                }
            });
        }

        if (requestInterceptor != null) {
            try {
                requestInterceptor.intercept(builder);
            } catch (Exception e) {
                e.printStackTrace();
                UploadResponse.UploadResponseBuilder responseBuilder = new UploadResponse.UploadResponseBuilder();
                responseBuilder.setStatus(-1);
                responseBuilder.setErrorMessage(e.getMessage());
                responseBuilder.setSign(sign);
                responseBuilder.setFileSize(file_size);
                return responseBuilder.build();
            }
        }

        Request request = null;
        RequestTag tag = new RequestTag();
        try {
            request = builder.tag(tag).build();
            Call call = okHttpClient.newCall(request);

            // By the time the call returns, the network interceptor has filled the tag, so the
            // address and timing are ready for parsing.
            Response response = call.execute();
            return parseResponse(response, tag.remoteAddress, tag.elapsedMillis, sign, file_size);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            int status = -1;
            if (e instanceof CancelCheck.CancelledException) {
                status = -2;
            } else if (e instanceof UnknownHostException) {
                status = -1003;
            } else if (msg != null && msg.indexOf("Broken pipe") == 0) {
                status = -1005;
            } else if (e instanceof SocketTimeoutException) {
                status = -1001;
            } else if (e instanceof ConnectException) {
                status = -1004;
            }
            HttpUrl httpUrl = request.url();

            UploadResponse.UploadResponseBuilder responseBuilder = new UploadResponse.UploadResponseBuilder();
            responseBuilder.setStatus(status);
            responseBuilder.setEndpoint(httpUrl.encodedPath());
            responseBuilder.setErrorMessage(e.getMessage());
            responseBuilder.setOffset(tag.elapsedMillis);
            responseBuilder.setSign(sign);
            responseBuilder.setFileSize(file_size);
            return responseBuilder.build();
        }
    }
}
