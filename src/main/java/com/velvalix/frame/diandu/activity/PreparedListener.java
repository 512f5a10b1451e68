package com.velvalix.frame.diandu.activity;

import android.media.MediaPlayer;

/**
 * Plays the word as soon as its audio is ready, unless the screen is gone.
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private final PracticeWordActivity activity;

    PreparedListener(PracticeWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!activity.isFinishing()) {
            mp.start();
        }
    }
}
