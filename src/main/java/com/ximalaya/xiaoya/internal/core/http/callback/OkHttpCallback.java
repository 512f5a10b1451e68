/*
 * Adapts OkHttp's asynchronous Callback to BaseCallback: an I/O failure becomes onFail with code
 * 701401 and the exception message appended, while every response, including HTTP error statuses,
 * goes to onSuccess unchanged.
 */
package com.ximalaya.xiaoya.internal.core.http.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class OkHttpCallback implements Callback {


    private BaseCallback<Response> callback;

    public OkHttpCallback(BaseCallback<Response> callback) {
        this.callback = callback;
    }


    @Override
    public final void onFailure(Call call, IOException e) {
        if(null != callback) {
            callback.onFail(701401, "网络好像不好: " + e.getMessage());
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if(null != callback) {
            callback.onSuccess(response);
        }
    }
}
