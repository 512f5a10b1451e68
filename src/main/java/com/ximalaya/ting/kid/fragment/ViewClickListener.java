package com.ximalaya.ting.kid.fragment;

import android.view.View;

/**
 * Click on the error view of an AbstractWebViewFragment: shows the content again and reloads the
 * page.
 */
class ViewClickListener implements View.OnClickListener {
    private final AbstractWebViewFragment fragment;

    ViewClickListener(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.webView == null) {
            return;
        }
        fragment.showContent();
        fragment.webView.reload();
    }
}
