package com.ximalaya.ting.kid.fragment;

import android.view.View;

/**
 * Runs on the UI thread once the page has finished loading: hides the placeholder and shows the
 * content.
 */
class PageLoadedRunnable implements Runnable {
    private final AbstractWebViewFragment fragment;

    PageLoadedRunnable(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.placeholderView != null) {
            fragment.placeholderView.setVisibility(View.GONE);
        }
        fragment.showContent();
    }
}
