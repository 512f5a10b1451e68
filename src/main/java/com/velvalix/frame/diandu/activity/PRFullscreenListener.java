/*
 * Fullscreen button of the player; it requests the opposite orientation from the one
 * orientationUtils reports.
 */
package com.velvalix.frame.diandu.activity;

import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Toggles the screen between landscape and portrait.
 */
final class PRFullscreenListener implements View.OnClickListener {

    private final PRPlayerActivity activity;

    PRFullscreenListener(PRPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any screen type other than plain landscape, including reverse landscape, switches to
        // landscape.
        if (activity.orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
