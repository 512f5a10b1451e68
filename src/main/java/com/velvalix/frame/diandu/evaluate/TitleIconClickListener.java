package com.velvalix.frame.diandu.evaluate;

import android.view.View;

/**
 * The record icon: starts recording the current sentence, or ends the recording in progress.
 */
final class TitleIconClickListener implements View.OnClickListener {

    private final EvaluateActivityHD activity;

    TitleIconClickListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.submitting) {
            activity.presenter.stopEvaluate();
        } else {
            activity.checkRecordPermission();
        }
    }
}
