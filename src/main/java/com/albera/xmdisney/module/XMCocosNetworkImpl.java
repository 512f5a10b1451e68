/*
 * Carries out the manager's network interface with the shared OkHttp client, running each call on
 * the router executor and reporting to the given listener from that background thread.
 * downloadWithUrl streams a GET response into a cache file named from the URL, reports progress
 * from 0 to 1, and ends with one onDownloadFinish call from its finally block. requestWithUrl
 * sends the parameter map as a JSON body unless the method is GET or HEAD, and passes the response
 * body back as a string.
 */
package com.albera.xmdisney.module;

import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;
import com.ximalaya.ting.kid.baseutils.UrlUtils;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.ort.OrtRouter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XMCocosNetworkImpl implements XMCCNetworkInterface {

    @Override
    public void downloadWithUrl(final String urlString, final DownloadListener downloadListener) {
        OrtRouter.getExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        // Results start as failure and become success only after the whole body is
                        // written; the finally block reports them whatever path was taken.
                        boolean isSuccess = false;
                        String filePath = null;
                        String msg = null;
                        BufferedInputStream bufferedInputStream = null;
                        BufferedOutputStream bufferedOutputStream = null;
                        try {
                            // The file is opened before the request is made, so a failed request
                            // still leaves an empty or partly written file in the cache directory.
                            File file = new File(OrtRouter.appContext.getCacheDir(),
                                    UrlUtils.getFileName(urlString));
                            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));

                            Request.Builder builder = new Request.Builder()
                                    .url(urlString)
                                    .method("GET", null);

                            OkHttpClient httpClient = WebServiceClient.getInstance().getHttpClient();
                            Response response = httpClient.newCall(builder.build()).execute();
                            // Only status 200 counts as success; any other code, other 2xx codes
                            // included, fails with the code in the message.
                            if (response.code() == 200) {
                                bufferedInputStream = new BufferedInputStream(response.body().byteStream());
                                byte[] bytes = new byte[8192];
                                long lengthCount = 0;
                                int length;

                                float prevProgress = 0;
                                long totalLength = response.body().contentLength();
                                downloadListener.onProgressChange(0);
                                while ((length = bufferedInputStream.read(bytes)) != -1) {
                                    bufferedOutputStream.write(bytes, 0, length);
                                    lengthCount += length;
                                    // A zero length skips the intermediate reports, while 0 and 1
                                    // are still sent around the loop.
                                    if (totalLength != 0) {
                                        float progress = lengthCount * 1.0f / totalLength;
                                        // A report is sent only once progress has grown by at
                                        // least 0.01 since the last one; for a 1,000,000 byte body
                                        // that is at least every 10,000 bytes, about 100 reports.
                                        if (progress - prevProgress >= 0.01f) {
                                            prevProgress = progress;
                                            downloadListener.onProgressChange(progress);
                                        }
                                    }
                                }
                                downloadListener.onProgressChange(1);
                                isSuccess = true;
                                filePath = file.getAbsolutePath();
                            } else {
                                msg = "fail with response code " + response.code();
                                // The failure path closes the response here; on success the body
                                // stream is closed in the finally block instead.
                                response.close();
                            }
                        } catch (Throwable e) {
                            // The message may be null for exceptions created without one.
                            msg = e.getMessage();
                        } finally {
                            if (bufferedInputStream != null) {
                                try {
                                    bufferedInputStream.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            if (bufferedOutputStream != null) {
                                try {
                                    bufferedOutputStream.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            downloadListener.onDownloadFinish(
                                    isSuccess,
                                    filePath,
                                    msg
                            );
                        }
                    }
                }
        );

    }

    /**
     * method goes straight to OkHttp; GET and HEAD get no body, any other method gets the Gson
     * form of param, which is the text null when param is null.
     */
    @Override
    public void requestWithUrl(final String urlString, final String method, final Map<String, Object> param, final Map<String, String> headers, final RequestListener requestListener) {
        OrtRouter.getExecutor().submit(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        Request.Builder builder = new Request.Builder()
                                .url(urlString)
                                .method(method, "GET".equals(method) || "HEAD".equals(method) ? null : RequestBody.create(
                                        MediaType.parse("application/json"),
                                        XMCocosBridgeActivity.GSON.toJson(param)));
                        if (headers != null) {
                            builder.headers(Headers.of(headers));
                        }
                        OkHttpClient httpClient = WebServiceClient.getInstance().getHttpClient();
                        Response response = httpClient.newCall(builder.build()).execute();
                        // Any status code counts as success here and the body is read fully as a
                        // string; only a thrown error reports false with its message.
                        requestListener.onRequestFinish(true, response.body().string(), null);
                    }catch (Throwable e) {
                        requestListener.onRequestFinish(false, null, e.getMessage());
                    }
                }
            }
        );

    }
}
