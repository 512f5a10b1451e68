package com.zalrovo.task;

import com.ximalaya.xiaoya.mobilesdk.core.bean.RequestBean;

/**
 * Callbacks arrive on the dispatcher's pool thread in the order: request, start, success or
 * failure, then finish.
 */
public interface RequestListener<T> {

    /**
     * Called before onStart, and only if the request was not cancelled first.
     */
    void onRequest(RequestBean requestBean);

    void onStart(int what);

    void onStartForLog(int what, RequestLogInfo baseRequest);

    void onSucceed(T result);

    void onSucceedForLog(T requestBean, RequestLogInfo baseRequest);

    void onFailed(int code, String errorMsg);

    void onFailedForLog(int code, String errorMsg, RequestLogInfo baseRequest);

    void onFinish(int what);

    void onFinishForLog(int what, RequestLogInfo baseRequest);

    /**
     * 解析数据
     *
     * @param response response.
     * @return the object of result.
     * @throws Exception if parsed failed, exception will throw.
     */
    T parseNetworkResponse(HttpResponse response) throws Exception;

}
