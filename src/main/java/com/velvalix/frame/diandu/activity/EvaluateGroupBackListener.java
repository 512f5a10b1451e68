/*
 * Finishing returns to the screen that opened the group list; no result is set.
 */
package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * Back closes the group list.
 */
final class EvaluateGroupBackListener implements View.OnClickListener {

    private final EvaluateGroupActivity activity;

    EvaluateGroupBackListener(EvaluateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
