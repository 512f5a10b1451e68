package com.ximalaya.ting.kid.fragment;

import android.view.View;

/**
 * Click on the share icon of a TrackPlayerContainerFragment: hands the share to the player page,
 * whose title-bar right button shares the current track. Ignored before the player page exists.
 */
class ShareClickListener implements View.OnClickListener {
    private final TrackPlayerContainerFragment fragment;

    ShareClickListener(TrackPlayerContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TrackPlayerFragment player = fragment.getTrackPlayerFragment();
        if (player != null) {
            player.onTitleRightClick();
        }
    }
}
