/*
 * Forwards each RequestListener call of one request, unchanged and on the calling thread, to the
 * listener given at construction. It adds no state or ordering of its own, so the callback order
 * is whatever the caller drives.
 */
package com.zalrovo.task;

import com.ximalaya.xiaoya.mobilesdk.core.bean.RequestBean;

/**
 * Holds the listener of one request and passes each callback on to it.
 */
class ResponseHolder<T> implements RequestListener<T> {
    /**
     * Set once and never checked for null, so a null listener fails with a NullPointerException
     * only at the first forwarded call.
     */
    private final RequestListener<T> listener;

    ResponseHolder(RequestListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Returns the wrapped listener itself, not this holder.
     */
    RequestListener<T> getListener() {
        return listener;
    }

    @Override
    public void onRequest(RequestBean requestBean) {
        listener.onRequest(requestBean);
    }

    @Override
    public void onStart(int what) {
        listener.onStart(what);
    }

    @Override
    public void onStartForLog(int what, RequestLogInfo baseRequest) {
        listener.onStartForLog(what, baseRequest);
    }

    @Override
    public void onSucceed(T result) {
        listener.onSucceed(result);
    }

    @Override
    public void onSucceedForLog(T requestBean, RequestLogInfo baseRequest) {
        listener.onSucceedForLog(requestBean, baseRequest);
    }

    @Override
    public void onFailed(int code, String errorMsg) {
        listener.onFailed(code, errorMsg);
    }

    @Override
    public void onFailedForLog(int code, String errorMsg, RequestLogInfo baseRequest) {
        listener.onFailedForLog(code, errorMsg, baseRequest);
    }

    @Override
    public void onFinish(int what) {
        listener.onFinish(what);
    }

    @Override
    public void onFinishForLog(int what, RequestLogInfo baseRequest) {
        listener.onFinishForLog(what, baseRequest);
    }

    /**
     * Any exception thrown by the listener's parsing passes straight through to the caller.
     */
    @Override
    public T parseNetworkResponse(HttpResponse response) throws Exception {
        return listener.parseNetworkResponse(response);
    }
}
