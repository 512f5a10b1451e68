package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * A tap on the dimmed layer moves the tour to its next step.
 */
final class GuideOverlayListener implements View.OnClickListener {

    private final PRViewActivity activity;

    GuideOverlayListener(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.guideOverlay != null) {
            activity.guideOverlay.next();
        }
    }
}
