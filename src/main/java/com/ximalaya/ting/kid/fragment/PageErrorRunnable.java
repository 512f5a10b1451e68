package com.ximalaya.ting.kid.fragment;

/**
 * Runs on the UI thread when the page failed to load: shows the network error state, whose retry
 * view reloads the page (see ViewClickListener).
 */
class PageErrorRunnable implements Runnable {
    private final AbstractWebViewFragment fragment;

    PageErrorRunnable(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showNetworkError();
    }
}
