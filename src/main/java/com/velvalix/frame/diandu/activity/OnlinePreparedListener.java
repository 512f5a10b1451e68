/*
 * Prepared handler for the original audio. It seeks to the activity's startMs and plays, and
 * EvaluateHandler later pauses it at endMs.
 */
package com.velvalix.frame.diandu.activity;

import android.media.MediaPlayer;

/**
 * Starts the original audio at the sentence's start time.
 */
final class OnlinePreparedListener implements MediaPlayer.OnPreparedListener {

    private final EvaluateActivity activity;
    private final int index;

    OnlinePreparedListener(EvaluateActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // startMs is read at prepare time, so it must already hold the chosen sentence's start
        // when prepare completes.
        mp.seekTo(activity.startMs);
        mp.start();
        // Setting this flag lets EvaluateHandler's progress check act on this playback.
        activity.onlineListening = true;
        if (activity.sentences != null && index < activity.sentences.size()) {
            activity.sentences.get(index).setOnlineListening(true);
        }
        if (activity.sentenceAdapter != null) {
            activity.sentenceAdapter.notifyDataSetChanged();
        }
    }
}
