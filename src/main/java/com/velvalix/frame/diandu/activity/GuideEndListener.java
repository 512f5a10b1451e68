package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * A tap on the last step of the tour ends it.
 */
final class GuideEndListener implements View.OnClickListener {

    private final PRViewActivity activity;

    GuideEndListener(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.guideOverlay != null) {
            activity.guideOverlay.dismiss();
        }
        activity.guideShowing = false;
    }
}
