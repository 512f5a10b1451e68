/*
 * Forwards each failure or success to the wrapped callback, dropping the call when that callback
 * is null; MainThreadCallback reuses this forwarding after switching threads.
 */
package com.ximalaya.xiaoya.internal.core.http.callback;

public class DelegatingCallback<T> implements BaseCallback<T> {
    private BaseCallback<T> mBase;

    public DelegatingCallback(BaseCallback<T> base) {
        mBase = base;
    }

    @Override
    public void onFail(int code, String message) {
        if (null != mBase) {
            mBase.onFail(code, message);
        }
    }

    @Override
    public void onSuccess(T body) {
        if (null != mBase) {
            mBase.onSuccess(body);
        }
    }
}
