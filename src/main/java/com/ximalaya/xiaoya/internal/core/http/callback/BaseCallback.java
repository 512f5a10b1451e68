package com.ximalaya.xiaoya.internal.core.http.callback;

/**
 * Result of one asynchronous SDK call: exactly one of the two methods is called.
 */
public interface BaseCallback<T> {

    void onSuccess(T data);

    void onFail(int errorCode, String errorMsg);
}
