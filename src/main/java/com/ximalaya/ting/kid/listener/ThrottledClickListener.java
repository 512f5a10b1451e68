package com.ximalaya.ting.kid.listener;

import android.view.View;

/**
 * Passes a click on to the wrapped listener only when at least a second has gone by since the
 * last click it passed on, so a quick double tap opens a page once.
 */
public class ThrottledClickListener implements View.OnClickListener {

    private static final long INTERVAL_MILLIS = 1000;

    private final View.OnClickListener delegate;
    private long lastClickTime = 0L;

    public ThrottledClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > INTERVAL_MILLIS) {
            lastClickTime = now;
            delegate.onClick(v);
        }
    }
}
