/*
 * Finishing closes the video list and returns to the screen that opened it, with no result set.
 */
package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * Back closes the video list.
 */
final class MathVideoBackListener implements View.OnClickListener {

    private final MathVideoListActivity activity;

    MathVideoBackListener(MathVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
