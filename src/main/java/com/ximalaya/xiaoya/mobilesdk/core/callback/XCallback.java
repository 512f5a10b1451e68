package com.ximalaya.xiaoya.mobilesdk.core.callback;

/**
 * Result of a mobile SDK request.
 */
public interface XCallback<T> {

    void onSucceed(T value);

    void onFailed(int errOrCode, String message);
}
