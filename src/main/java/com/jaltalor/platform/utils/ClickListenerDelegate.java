/*
 * Wraps a plain click listener in ThrottledClickListener's default throttling: 1000 ms, with
 * clicks on a different view passing at once. A null listener swallows the clicks.
 */
package com.jaltalor.platform.utils;

import android.view.View;

public class ClickListenerDelegate extends ThrottledClickListener {
    private final View.OnClickListener listener;
    public ClickListenerDelegate(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onThrottledClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
