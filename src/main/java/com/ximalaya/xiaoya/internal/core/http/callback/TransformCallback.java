/*
 * Converts a successful T into R through the subclass's convert before passing it to the delegate;
 * failures pass through with their code and message.
 */
package com.ximalaya.xiaoya.internal.core.http.callback;

import com.google.gson.JsonSyntaxException;

public abstract class TransformCallback<T, R> implements BaseCallback<T> {


    private BaseCallback<R> delegate;

    public TransformCallback(BaseCallback<R> delegate) {
        this.delegate = delegate;
    }

    protected abstract R convert(T src);

    @Override
    public void onFail(int code, String message) {
        if (null != delegate) {
            delegate.onFail(code, message);
        }
    }

    @Override
    public void onSuccess(T body) {
        R r = null;
        Exception exception = null;
        try {
            r = convert(body);
        } catch (JsonSyntaxException e) {
            exception = e;
        }


        // A null result or a JsonSyntaxException both become failure 701402, routed through
        // onFail; other exceptions from convert are not caught.
        if (null != r) {
            if (null != delegate) {
                delegate.onSuccess(r);
            }
        } else {
            onFail(701402, "接口数据解析异常: exception.getMessage() = " + (null != exception ? exception.getMessage() : ""));
        }
    }


}
