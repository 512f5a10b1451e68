package com.ximalaya.ting.kid.fragment;

/**
 * Load timeout of the customer-care page, posted 15 s after the initial load: a page that has not
 * finished by then is stopped and the network error state is shown.
 */
class ScrollTimeoutTask implements Runnable {
    private final CustomerCareFragment fragment;

    ScrollTimeoutTask(CustomerCareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.webView == null) {
            return;
        }
        if (fragment.webView.getProgress() < 100) {
            fragment.webView.stopLoading();
            fragment.showNetworkError();
        }
    }
}
