package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * Hides the retry text and loads the video again.
 */
final class PRRetryListener implements View.OnClickListener {

    private final PRPlayerActivity activity;

    PRRetryListener(PRPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retryView.setVisibility(View.GONE);
        activity.playByType();
    }
}
