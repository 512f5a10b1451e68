package com.velvalix.frame.diandu.activity;

import android.media.MediaPlayer;

/**
 * The word's audio finished: the player is reset so the next source can be set.
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private final PracticeWordActivity activity;

    CompletionListener(PracticeWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
    }
}
