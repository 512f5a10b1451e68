/*
 * Turns one stage of a request's life into calls on its listener: start, the parsed result or an
 * error, and finish. Each instance is created for a single stage, marked with one of the mark
 * methods and then delivered, and the caller runs each stage on its own worker thread. For a
 * response, deliver parses the body through the listener on HTTP 200, or else maps the failure to
 * an error code and message. Every plain callback is followed by its log twin that carries the
 * request URL, and only when a request is present.
 */
package com.zalrovo.task;

import com.google.gson.JsonSyntaxException;
import com.ximalaya.xiaoya.mobilesdk.core.bean.ErrorBean;
import com.ximalaya.xiaoya.mobilesdk.core.bean.UCenterErrorBean;
import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;
import com.ximalaya.xiaoya.mobilesdk.utils.GrabLogUtils;
import com.ximalaya.xiaoya.mobilesdk.utils.GsonSingleton;
import com.ximalaya.xiaoya.mobilesdk.utils.UrlDecodeUtils;
import com.ximalaya.xiaoya.mobilesdk.utils.UrlPathUtils;
import com.zalrovo.util.NetworkUtils;

class CallbackDispatcher<T> {

    /**
     * Only read for its URL in the log twins and log lines; the log twins are skipped when it is
     * null.
     */
    private HttpRequest<?> request;

    private final int requestId;
    private HttpResponse<T> response;
    /**
     * Every callback goes through this holder, which is built from the listener passed to create.
     */
    private final ResponseHolder<T> wrapper;

    // -1 开始，-2 已响应，-3 结束。
    private int state;

    private CallbackDispatcher(int requestId, RequestListener<T> listener, HttpRequest<?>
            requestBean) {
        this.requestId = requestId;
        this.wrapper = new ResponseHolder<>(listener);
        this.request = requestBean;
    }

    static <T> CallbackDispatcher<T> create(int requestId, RequestListener<T> listener,
                                            HttpRequest<?> requestBean) {
        return new CallbackDispatcher<>(requestId, listener, requestBean);
    }

    /**
     * Stores the response for deliver and writes its time, exception text, code, body, the current
     * clock and the decoded URL to the log.
     */
    CallbackDispatcher<T> markResponded(HttpResponse<T> response) {
        this.state = -2;
        this.response = response;
        GrabLogUtils.write(" responseTime =   " + response.getResponseTime() + "" +
                "\n\r" + "exception =  " + (response.getException() == null ? " null" : response
                .getException().getMessage()) + "" +
                "\n\r" + "responseCode = " + response.getResponseCode() +
                "\n\r" + "responseContent = " + response.get() +
                "\n\r" + "currentTime = " + System.currentTimeMillis() +
                "\n\r" + "requestUrl =  " + UrlDecodeUtils.getDecodeUrl(request.getUrl()) + "");
        return this;
    }

    CallbackDispatcher<T> markStarted() {
        this.state = -1;
        return this;
    }

    CallbackDispatcher<T> markFinished() {
        this.state = -3;
        return this;
    }

    /**
     * Runs the callbacks on the calling thread. A state still at 0, with no mark method called,
     * matches no case, so nothing is delivered.
     */
    void deliver() {
        RequestListener<T> listener = wrapper.getListener();

        // Without a listener there is nothing to notify, so every stage is skipped.
        if (listener == null) return;

        switch (state) {
            case -1: {
                this.wrapper.onStart(requestId);
                if (null != request)
                    this.wrapper.onStartForLog(requestId, new RequestLogInfo(request.getUrl()));
                break;
            }
            case -2: {
                // A response that reports success with any code other than 200 falls through to
                // the failure branch.
                if (response.isSuccess() && response.getResponseCode() == 200) {
                    try {
                        // Parsing is left to the listener, and any exception it throws, including
                        // one from onSucceed, is turned into a failure callback below.
                        T data = wrapper.parseNetworkResponse(response);
                        this.wrapper.onSucceed(data);
                        if (null != request)
                            this.wrapper.onSucceedForLog(data, new RequestLogInfo(request.getUrl()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        GrabLogUtils.write(e);
                        ErrorBean errorBean;
                        String msg = e.getMessage();
                        try {
                            // The exception message is tried as a JSON error body with a code and
                            // message. Gson returns null for a null message, which leads to the
                            // fallback code below.
                            errorBean = GsonSingleton.get().fromJson(msg, ErrorBean.class);
                            if (errorBean != null) {
                                this.wrapper.onFailed(errorBean.getCode(), errorBean.getMsg());
                                if (null != request)
                                    this.wrapper.onFailedForLog(errorBean.getCode(), errorBean
                                            .getMsg(), new RequestLogInfo(request.getUrl()));
                            } else {
                                this.wrapper.onFailed(701432, e.getMessage());
                                if (null != request)
                                    this.wrapper.onFailedForLog(701432, e.getMessage(), new
                                            RequestLogInfo(request.getUrl()));
                            }
                        } catch (JsonSyntaxException ex) {
                            // The message was not JSON, so the generic parse-failure code is sent
                            // with the raw message text.
                            this.wrapper.onFailed(701432, e.getMessage());
                            if (null != request)
                                this.wrapper.onFailedForLog(701432, e.getMessage(), new
                                        RequestLogInfo(request.getUrl()));
                        }
                    }
                } else {
                    String intent = UrlPathUtils.getIntent(UrlDecodeUtils.getDecodeUrl(this.request
                            .getUrl()));
                    GrabLogUtils.write("current network status = " + NetworkUtils
                            .getNetworkStatus() + NetworkUtils.getNetworkType() + "  getDnsServers " +
                            "= " + NetworkUtils.getDnsServers() + "   " + "intent = " + intent + "" +
                            "  " + "   " + "speakerSn: " + Constant.getSpeakerSn() + "  " + "   speakerid" +
                            ":" +
                            " " + Constant.getSpeakerId() + "  " + "   romVersion: " + Constant
                            .getRomVersion()
                            + "  " + "   speakerVersion: " + Constant.getSpeakerVersion() + "  " + (response
                            .getException() == null ? "" : response.getException().getMessage()));
                    // A response code of 0 is treated as getting no HTTP answer at all and gets a
                    // fixed network message instead of any body.
                    if (response.getResponseCode() == 0) {
                        this.wrapper.onFailed(701411, "网络好像不好");
                        if (null != request)
                            this.wrapper.onFailedForLog(701411, "网络好像不好", new RequestLogInfo
                                    (request.getUrl()));
                    } else if (response != null) {
                        // 服务器有响应，但请求失败。
                        if (response.get() != null) {
                            String errors = response.get().toString();
                            try {
                                // A body that is not JSON, or that parses to null so that
                                // getError_code throws, drops into the catch below.
                                UCenterErrorBean errorBean = GsonSingleton.get().fromJson(errors, UCenterErrorBean.class);
                                this.wrapper.onFailed(errorBean.getError_code(), errorBean.getError());
                                if (null != request)
                                    this.wrapper.onFailedForLog(errorBean.getError_code(), errorBean
                                            .getError(), new RequestLogInfo(request.getUrl()));
                            } catch (Exception e) {
                                /* 错误内容无法解析为json。 */
                                this.wrapper.onFailed(response.getResponseCode(), errors);
                                // For example, code 500 with the body "oops" gives onFailed(500,
                                // "oops").
                                if (null != request)
                                    this.wrapper.onFailedForLog(response.getResponseCode(), errors, new RequestLogInfo
                                            (request.getUrl()));
                            }
                        } else {
                            // Reached only when the response reports failure with code 200 and no
                            // body, so the exception's message is used as the detail.
                            if (response.getResponseCode() == 200) {
                                this.wrapper.onFailed(701404, "请求失败，错误为：  " + response
                                        .getException().getMessage());
                                if (null != request)
                                    this.wrapper.onFailedForLog(701404, "请求失败，错误为：  " +
                                            response.getException().getMessage(), new RequestLogInfo(request.getUrl
                                            ()));
                            } else {
                                // For example, code 503 with no body gives code 701404 with a
                                // message that ends in 503.
                                this.wrapper.onFailed(701404, "请求失败，HTTP错误码为：" + response
                                        .getResponseCode());
                                if (null != request)
                                    this.wrapper.onFailedForLog(701404, "请求失败，HTTP错误码为：" + response
                                            .getResponseCode(), new RequestLogInfo(request.getUrl()));

                            }
                        }
                    }
                }
                break;
            }
            // Last case, so no break is needed.
            case -3: {
                this.wrapper.onFinish(requestId);
                if (null != request)
                    this.wrapper.onFinishForLog(requestId, new RequestLogInfo(request.getUrl()));
            }
        }

    }

}
