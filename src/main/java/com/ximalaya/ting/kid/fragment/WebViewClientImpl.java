package com.ximalaya.ting.kid.fragment;

import android.graphics.Bitmap;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.network.SchemaController;

/**
 * Page callbacks of an AbstractWebViewFragment. App links open the matching page, other
 * non-http links (pay apps and other schemes) leave the web view, and every loaded page gets the
 * app cookies first.
 */
class WebViewClientImpl extends WebViewClient {
    private final AbstractWebViewFragment fragment;

    WebViewClientImpl(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.lastUrl = url;
        fragment.syncCookies(url);
        if (fragment.pageClient != null) {
            fragment.pageClient.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.onPageLoaded(view, url);
        if (fragment.pageClient != null) {
            fragment.pageClient.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        fragment.onPageLoadError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (fragment.pageClient != null && fragment.pageClient.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        if (SchemaController.isItingkidUrl(url)) {
            SchemaController.jump((BaseActivity) fragment.getActivity(), url);
            return true;
        }
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            // Pay apps are opened only when installed; other schemes go straight to the system.
            fragment.openPayApp(url);
            return true;
        }
        fragment.syncCookies(url);
        return super.shouldOverrideUrlLoading(view, url);
    }
}
