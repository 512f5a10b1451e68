package com.ximalaya.ting.kid.fragment;

/**
 * Second reload after a payment, posted with a delay so the page also shows a state the server
 * records late.
 */
class ReloadDelayedRunnable implements Runnable {
    private final AbstractWebViewFragment fragment;

    ReloadDelayedRunnable(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.webView != null) {
            fragment.webView.reload();
        }
    }
}
