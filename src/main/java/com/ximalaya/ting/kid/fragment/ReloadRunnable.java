package com.ximalaya.ting.kid.fragment;

/**
 * Reloads the page of an AbstractWebViewFragment at once, e.g. right after a payment succeeded.
 */
class ReloadRunnable implements Runnable {
    private final AbstractWebViewFragment fragment;

    ReloadRunnable(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The view may already be destroyed, which sets webView to null.
        if (fragment.webView != null) {
            fragment.webView.reload();
        }
    }
}
