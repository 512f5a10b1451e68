/*
 * Carries out both XMCCNetworkInterface calls with one shared OkHttpClient on a shared cached
 * thread pool, so the calls return at once and every listener runs on a pool thread. Downloads
 * stream into a new temp file while reporting progress. Requests send params as a JSON body unless
 * the method is GET or HEAD. Both close the OkHttp response in finally and turn an IOException
 * into a failure carrying its message.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 内置的网络实现: OkHttp 在后台线程上请求, 参数以 JSON 发送, 下载到临时目录
 */
public class XMInternalNetwork implements XMCCNetworkInterface {

    /**
     * Static, so all instances share one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Cached pool: idle threads are reused and new ones made as needed, so concurrent calls do not
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public XMInternalNetwork() {
    }

    @Override
    public void downloadWithUrl(final String url, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String filePath = null;
                String errMsg = null;
                try {
                    Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
                    try {
                        if (response.isSuccessful()) {
                            // Named xmcc_*.zip in the default temp directory; nothing here deletes
                            // it, so the listener owns the file.
                            File file = File.createTempFile("xmcc_", ".zip");
                            // contentLength is -1 when the server sends no length, which skips the
                            // per-chunk progress below.
                            long total = response.body().contentLength();
                            InputStream in = response.body().byteStream();
                            OutputStream out = new FileOutputStream(file);
                            try {
                                byte[] buffer = new byte[8192];
                                long read = 0;
                                int len;
                                listener.onProgressChange(0);
                                while ((len = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);
                                    read += len;
                                    if (total > 0) {
                                        // For a 16384-byte body read in two 8192-byte chunks this
                                        // reports 0.5 then 1.0; the final 1 below is sent even
                                        // when the total was unknown.
                                        listener.onProgressChange(read * 1.0f / total);
                                    }
                                }
                                listener.onProgressChange(1);
                            } finally {
                                out.close();
                            }
                            success = true;
                            filePath = file.getAbsolutePath();
                        } else {
                            errMsg = "fail with response code " + response.code();
                        }
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    errMsg = e.getMessage();
                }
                // Reached on success, HTTP error and IOException alike, so the listener hears
                // once, with either a path or a message.
                listener.onDownloadFinish(success, filePath, errMsg);
            }
        });
    }

    @Override
    public void requestWithUrl(final String url, final String method, final Map<String, Object> params,
                               final Map<String, String> headers, final RequestListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request.Builder builder = new Request.Builder()
                            .url(url)
                            .method(method, "GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method)
                                    ? null
                                    : RequestBody.create(MediaType.parse("application/json"),
                                    new Gson().toJson(params)));
                    if (headers != null) {
                        // Replaces all headers on the builder with the given map.
                        builder.headers(Headers.of(headers));
                    }
                    Response response = client.newCall(builder.build()).execute();
                    try {
                        if (response.isSuccessful()) {
                            // string() reads the whole body into memory before the listener gets
                            // it.
                            listener.onRequestFinish(true, response.body().string(), null);
                        } else {
                            listener.onRequestFinish(false, null, "fail with response code " + response.code());
                        }
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    listener.onRequestFinish(false, null, e.getMessage());
                }
            }
        });
    }
}
