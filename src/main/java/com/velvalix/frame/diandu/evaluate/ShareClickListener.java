/*
 * Click listener that asks the evaluation activity to share the group's result.
 */
package com.velvalix.frame.diandu.evaluate;

import android.view.View;

/**
 * Shares the group's result.
 */
final class ShareClickListener implements View.OnClickListener {

    private final EvaluateActivityHD activity;

    ShareClickListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareEvaluation();
    }
}
