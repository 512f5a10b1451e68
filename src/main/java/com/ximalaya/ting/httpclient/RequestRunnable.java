package com.ximalaya.ting.httpclient;

/**
 * A posted callback of one request. It is dropped when the request's call was canceled in the
 * meantime.
 */
class RequestRunnable implements Runnable {
    private final Request2 request;
    private final Runnable runnable;

    RequestRunnable(Request2 request, Runnable runnable) {
        this.request = request;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (request.call != null && request.call.isCanceled()) {
            return;
        }
        runnable.run();
    }
}
