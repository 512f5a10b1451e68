package com.ximalaya.ting.kid.fragment;

import android.view.View;

/**
 * Consumes long presses on the web view, so no text selection or copy menu opens on the page.
 */
class LongClickListenerImpl implements View.OnLongClickListener {
    private final AbstractWebViewFragment fragment;

    LongClickListenerImpl(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
