package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * The player's back button acts as the back key.
 */
final class PRBackListener implements View.OnClickListener {

    private final PRPlayerActivity activity;

    PRBackListener(PRPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
