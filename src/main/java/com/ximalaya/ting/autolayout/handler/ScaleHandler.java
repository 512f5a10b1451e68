package com.ximalaya.ting.autolayout.handler;

import android.view.View;

/**
 * Sets one property of a view to its design value times the scale. Applying it again with another
 * scale starts from the design value, not from the current one.
 */
public interface ScaleHandler {

    void scale(View view, float scale);
}
