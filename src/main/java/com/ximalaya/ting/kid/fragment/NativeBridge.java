package com.ximalaya.ting.kid.fragment;

import android.webkit.JavascriptInterface;

/**
 * The "native" bridge of an AbstractWebViewFragment. Calls arrive on a web view thread, so every
 * UI change is posted to the UI thread.
 */
class NativeBridge {
    private final AbstractWebViewFragment fragment;

    NativeBridge(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void closeWebView() {
        fragment.postTask(fragment::popBack2);
    }

    @JavascriptInterface
    public void showToast(String info) {
        fragment.postTask(() -> fragment.showToast2(info));
    }

    @JavascriptInterface
    public void setTitle(String title) {
        fragment.postTask(() -> fragment.setTitleText(title));
    }

    @JavascriptInterface
    public void enableSlideClose() {
        fragment.postTask(() -> fragment.backNavEnabled = true);
    }

    @JavascriptInterface
    public void disableSlideClose() {
        fragment.postTask(() -> fragment.backNavEnabled = false);
    }

    /**
     * From now on the page's onShow_callback is called each time the fragment is shown again.
     */
    @JavascriptInterface
    public void registerOnShowCallback() {
        fragment.showCallbackOnResume = true;
    }
}
