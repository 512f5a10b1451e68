package com.ximalaya.ting.kid.listener;

import android.view.View;

import com.jaltalor.platform.utils.ClickFilter;

/**
 * Wraps a click listener so that clicks the shared ClickFilter rejects (repeated taps) are
 * dropped.
 */
public class OnClickListenerWrapper implements View.OnClickListener {

    private final View.OnClickListener delegate;

    public OnClickListenerWrapper(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.getInstance().allowClick(v)) {
            delegate.onClick(v);
        }
    }
}
