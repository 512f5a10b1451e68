/*
 * Receives the outcome of one request. HttpManager stores the status code, headers and parsed body
 * or error body here, then calls a dispatch method that forwards to the matching on-hook. The
 * start hooks come first (onRequestStart, onBegin for async sends, onPrepare), then one result
 * hook, then onFinish. Subclasses may override the dispatch methods to wrap every hook.
 */
package com.ximalaya.ting.httpclient;

import java.util.Map;

/**
 * 一个请求最终经过数据解析之后，可能是正常的响应数据，也可能是抛错了，这个handler应该也要对此进行区分以减轻调用者的负担
 *
 * 不同的请求可能服从不同的解析策略，这个类应该是一个抽象类，这个也方便于外部对不同api的自定义错误返回进行数据解析
 *
 */
public abstract class ResponseHandler<T1, T2> {
    protected Map<String, String> headers;
    protected boolean fromCache;
    protected T1 body;
    protected T2 errorBody;
    /**
     * Starts at Integer.MIN_VALUE so that isSuccessful is false until a status is set.
     */
    protected int statusCode = Integer.MIN_VALUE;

    public int getStatusCode() {
        return statusCode;
    }

    void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    void setBody(T1 body) {
        this.body = body;
    }

    void setErrorBody(T2 errorBody) {
        this.errorBody = errorBody;
    }

    protected void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** 可以在这里做一些准备工作(loading, user refresh, footview) **/
    protected void onPrepare() {}

    protected void onRequestStart(Request2 request) {}

    protected void onBegin() {}

    /**
     * Gets the unparsed body, which is null when reading it failed.
     */
    void onRawResponse(String response) {

    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    protected void onSuccess(int statusCode, T1 result) {}

    protected abstract void onCacheSuccess(int statusCode, T1 result);

    protected abstract void onError(Exception exception);

    /**
     * Called on the delivering thread, not through the poster, and before dispatchError for
     * network errors.
     */
    void onException(Exception exception) {}

    protected abstract void onFailure(int statusCode, T2 error);

    protected void onFinish() {}

    protected void dispatchPrepare() {
        onPrepare();
    }

    protected void dispatchBegin() {
        onBegin();
    }

    protected void dispatchSuccess(int statusCode, T1 result) {
        onSuccess(statusCode, result);
    }

    protected void dispatchCacheSuccess(int statusCode, T1 result) {
        onCacheSuccess(statusCode, result);
    }

    protected void dispatchError(Exception error) {
        onError(error);
    }

    protected void dispatchFailure(int statusCode, T2 error) {
        onFailure(statusCode, error);
    }

    protected void dispatchFinish() {
        onFinish();
    }
}
