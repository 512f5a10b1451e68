/*
 * Fires onMultiClick after a two-step gesture: getClickThreshold taps, each within 1 s of the
 * previous one, then one more tap between 2 s and 5 s after the last of them. Example with the
 * default 5: five quick taps, a 3 s pause, then a tap. That confirming tap is consumed either way
 * and does not start a new count.
 */
package com.ximalaya.ting.kid.util;

import android.view.View;

abstract public class MultiClickListener implements View.OnClickListener {

    private long lastClickTime;

    private int clickCount = 0;

    private boolean clickReady = false;

    @Override
    public final void onClick(View v) {

        if (clickReady) {
            clickReady = false;
            long delta = System.currentTimeMillis() - lastClickTime;
            if (delta > 2000 && delta < 5000) {
                onMultiClick(v);
            }
            return;
        }

        if (System.currentTimeMillis() - lastClickTime < 1000) {
            ++clickCount;
        } else {
            clickCount = 1;
        }

        lastClickTime = System.currentTimeMillis();

        if (clickCount < getClickThreshold()) {
            return;
        } else {
            clickCount = 0;
        }

        clickReady = true;

    }

    public abstract void onMultiClick(View v);

    protected int getClickThreshold() {
        return 5;
    }
}
