/*
 * Network contract for hot update: each call ends by invoking its listener, which
 * XMInternalNetwork does once per call from a pool thread, not the caller's thread.
 */
package com.ximalaya.ting.android.xmccmanager;

import java.util.Map;

/**
 * 热更新使用的网络接口, 由宿主实现(也可使用内置的 XMInternalNetwork)
 */
public interface XMCCNetworkInterface {

    void downloadWithUrl(String url, DownloadListener listener);

    /**
     * XMInternalNetwork sends params as a JSON body, except for GET and HEAD.
     */
    void requestWithUrl(String url, String method, Map<String, Object> params, Map<String, String> headers, RequestListener listener);

    interface RequestListener {
        void onRequestFinish(boolean success, String response, String errMsg);
    }

    interface DownloadListener {
        void onDownloadFinish(boolean success, String filePath, String errMsg);

        /**
         * @param percent 0 到 1
         */
        void onProgressChange(float percent);
    }
}
