/*
 * Extends MediaPlayer to record, in a PlayerState field, the last lifecycle call that succeeded,
 * since MediaPlayer exposes no getter for its own state. Each override calls the superclass first
 * and updates the state only after it returns, so a call that throws leaves the old state.
 * Preparation is not tracked, so a prepared player still reads INITIALIZED.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediaplayer;

import android.media.MediaPlayer;

import java.io.IOException;

public class TrackingMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {
    private PlayerState state = PlayerState.IDLE;
    private OnCompletionListener completionListener;

    public enum PlayerState {
        IDLE, INITIALIZED, STARTED, PAUSED, STOPPED, COMPLETED
    }

    public TrackingMediaPlayer() {
        // Registers itself with the superclass once. The overridden setter below only stores the
        // caller's listener, so completion always marks COMPLETED before forwarding.
        super.setOnCompletionListener(this);
    }

    public PlayerState getState() {
        return state;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        state = PlayerState.COMPLETED;

        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        state = PlayerState.PAUSED;
    }

    @Override
    public void reset() {
        super.reset();
        state = PlayerState.IDLE;
    }

    @Override
    public void setDataSource(String s) throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
        super.setDataSource(s);

        state = PlayerState.INITIALIZED;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        state = PlayerState.STARTED;
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        state = PlayerState.STOPPED;
    }
}
