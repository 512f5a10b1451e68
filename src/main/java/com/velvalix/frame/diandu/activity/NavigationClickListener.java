package com.velvalix.frame.diandu.activity;

import android.view.View;

/**
 * The toolbar's back arrow asks before leaving, like the back key.
 */
final class NavigationClickListener implements View.OnClickListener {

    private final PracticeWordActivity activity;

    NavigationClickListener(PracticeWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmExit();
    }
}
