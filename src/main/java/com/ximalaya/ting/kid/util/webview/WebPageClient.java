/*
 * Declares the hooks a host uses to drive an embedded WebView page: a creation call with the
 * Activity and WebView, a load request, forwarded Activity lifecycle events, page start and finish
 * events, and URL override decisions.
 */
package com.ximalaya.ting.kid.util.webview;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

public interface WebPageClient {
    void onCreated(final Activity activity, final WebView webView);

    void loadUrl();

    /**
     * Activity.onPause
     */
    void onPause();

    /**
     * Activity.onResume
     */
    void onResume();

    /**
     * Activity.onDestroy
     */
    void onDestroy();

    /**
     * web页面加载完成
     */
    void onPageFinish();

    void onPageStarted(WebView webView, String url);

    void onPageFinished(WebView webView, String url);

    /**
     * 重载新页面
     */
    boolean shouldOverrideUrlLoading(WebView webView, String url);
}
