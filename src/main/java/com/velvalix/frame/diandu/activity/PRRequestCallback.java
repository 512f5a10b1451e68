/*
 * Receives the video presenter's url lookup. On success the player is set up with the url and the
 * activity's title and started, and shouldResume is set, as PRPlayTask does for a local file.
 */
package com.velvalix.frame.diandu.activity;

import android.view.View;

import com.velvalix.frame.common.log.Logger;

import lib.reader.core.video.presenter.VideoPresenter;

/**
 * Plays the url resolved for a video id; a failed lookup shows the retry text.
 */
final class PRRequestCallback implements VideoPresenter.PlayUrlCallback {

    private final PRPlayerActivity activity;

    PRRequestCallback(PRPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String playUrl) {
        // The lookup can answer after the screen has started closing; the player setup is skipped
        // then.
        if (activity.isFinishing()) {
            return;
        }
        activity.retryView.setVisibility(View.GONE);
        activity.videoPlayer.setUp(playUrl, activity.title);
        activity.videoPlayer.startPlayLogic();
        activity.shouldResume = true;
    }

    @Override
    public void onFail(int code, String msg) {
        // This is logged before the finishing check, so a failure is recorded even for a closing
        // screen.
        Logger.info("PRPlayerActivity", "play url failed " + code + " " + msg);
        if (activity.isFinishing()) {
            return;
        }
        activity.retryView.setVisibility(View.VISIBLE);
    }
}
