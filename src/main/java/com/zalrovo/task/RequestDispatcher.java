/*
 * Runs HTTP requests in the background and reports each one's stages to its listener. enqueue
 * prepares the request with its id and listener on the caller's thread, then gives it to a cached
 * thread pool. On a pool thread the task checks for cancellation, tells the listener the request
 * is starting, logs, and runs beforeExecute. It then sends the start stage, runs the request
 * through the network executor, sends the response unless the request was cancelled meanwhile,
 * calls afterExecute, and always sends the finish stage.
 */
package com.zalrovo.task;

import android.util.Log;

import com.zalrovo.NoHttpLog;
import com.ximalaya.xiaoya.mobilesdk.core.bean.RequestBean;
import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;
import com.ximalaya.xiaoya.mobilesdk.utils.GrabLogUtils;
import com.ximalaya.xiaoya.mobilesdk.utils.UrlDecodeUtils;
import com.zalrovo.util.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum RequestDispatcher {

    INSTANCE;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so there is no cap on how many
     * requests run at once.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 异步请求
     */
    public <T> void enqueue(final int what, final HttpRequest<T> request,
                            final RequestListener listener) {
        // Runs before submission, so it is done before run reads the request id and listener on
        // the worker thread.
        request.prepare(what, listener);
        executor.execute(new RequestTask<>(request));
        // Only ids other than -1 are logged.
        if (what != -1) Log.i("songLog", "save" + request.toString() + String.valueOf(listener));
    }

    private static class RequestTask<T> implements Runnable {

        private HttpRequest<T> request;

        private RequestTask(HttpRequest<T> request) {
            this.request = request;
        }

        @Override
        public void run() {
            // A request cancelled while queued gets no callbacks at all, not even start or finish.
            if (request.isCanceled()) {
                NoHttpLog.log(request.getUrl() + " is canceled.");
                return;
            }

            int what = request.getRequestId();
            RequestListener<T> listener = request.getListener();
            String url = UrlDecodeUtils.getDecodeUrl(request.getUrl());
            // Without a listener the request is dropped before beforeExecute and never reaches the
            // network.
            if (listener == null) {
                return;
            }
            RequestBean requestBean = new RequestBean(UrlDecodeUtils.getEncodeUrl(url));
            listener.onRequest(requestBean);
            GrabLogUtils.write("request--- " + " " + url + " " + "request method ----" +
                    request.getMethod() + " currentTime = " + System.currentTimeMillis() + "  --->" +
                    "will start");

            GrabLogUtils.write("current network status = " + NetworkUtils.getNetworkStatus() +
                    NetworkUtils.getNetworkType() + "  getDnsServers = " + NetworkUtils.getDnsServers
                    ()
                    + "   " + "speakerSn: " + Constant.getSpeakerSn() + "   "
                    + "speakerid: " + Constant.getSpeakerId() + "     "
                    + "romVersion: " + Constant.getRomVersion() + "     "
                    + "speakerVersion: " + Constant.getSpeakerVersion()
                    + "  " + "");

            // start.
            request.beforeExecute();

            // A fresh dispatcher is created for each stage, because each one holds a single state.
            CallbackDispatcher<T> sender = CallbackDispatcher.create(what, listener, request);
            sender.markStarted();
            sender.deliver();

            // request.
            NetworkExecutor networkExecutor = NetworkExecutor.INSTANCE;
            HttpResponse<T> response = networkExecutor.execute(request);

            // Cancellation is checked again after the blocking call. A request cancelled in flight
            // skips only the response stage, and afterExecute and finish still run.
            if (request.isCanceled()) {
                // 取消通知
                // cancel, don't callback.
                NoHttpLog.log(request.getUrl() + " finish, but it's canceled.");
            } else {
                // 失败或者成功
                // success or failed.
                sender = CallbackDispatcher.create(what, listener, request);
                sender.markResponded(response);
                sender.deliver();
            }

            // Runs after the response stage is delivered and before finish.
            request.afterExecute();

            // end.
            sender = CallbackDispatcher.create(what, listener, request);
            sender.markFinished();
            sender.deliver();
        }
    }
}
