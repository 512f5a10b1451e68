/*
 * Adapts OkHttp's Callback into two hooks for subclasses. A transport error or a failed body read
 * goes to handleFailure on the thread OkHttp calls back on. Otherwise the body is read fully into
 * a String and handed to handleSuccess on the main thread, whatever the HTTP status code.
 */
package com.miroria.wear.xiaoyaos.sdkbridge;

import com.miroria.wear.xiaoyaos.core.util.ThreadUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ResponseCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        handleFailure(call, e);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        // body.string() consumes the whole response and cannot be read twice, so subclasses only
        // ever see this single String.
        ResponseBody body = response.body();
        String responseData;
        try {
            // Any HTTP status reaches handleSuccess; a missing body gives it null, a read error goes to handleFailure.
            responseData = body != null ? body.string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            // Runs on OkHttp's thread, as in onFailure.
            handleFailure(call, e);
            return;
        }

        // Copied into a final local so the anonymous Runnable below can capture it.
        final String result = responseData;
        // When ThreadUtils reports the main thread, handleSuccess runs at once. Otherwise it is
        // posted there, so subclasses may touch views in handleSuccess.
        if (ThreadUtils.isMainThread())
            handleSuccess(call, result);
        else
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleSuccess(call, result);
                }
            });
    }

    /**
     * 失败处理
     */
    protected abstract void handleFailure(Call call, IOException e);

    /**
     * 成功处理（UI线程）
     */
    protected abstract void handleSuccess(Call call, String body);

}
