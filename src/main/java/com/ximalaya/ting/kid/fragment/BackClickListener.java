package com.ximalaya.ting.kid.fragment;

import android.view.View;

/**
 * Click on the back icon of a TrackPlayerContainerFragment: navigates back as the title bar's back
 * button does.
 */
class BackClickListener implements View.OnClickListener {
    private final TrackPlayerContainerFragment fragment;

    BackClickListener(TrackPlayerContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBackNavigation();
    }
}
