package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * A tap on the last step of the math tour ends it.
 */
final class MathGuideEndListener implements View.OnClickListener {

    private final PRViewActivity activity;

    MathGuideEndListener(PRViewActivity activity) {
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
