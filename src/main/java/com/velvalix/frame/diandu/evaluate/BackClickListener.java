/*
 * Click listener that finishes the evaluation activity it was built with.
 */
package com.velvalix.frame.diandu.evaluate;

import android.view.View;

/**
 * Closes the evaluation screen.
 */
final class BackClickListener implements View.OnClickListener {

    private final EvaluateActivityHD activity;

    BackClickListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
