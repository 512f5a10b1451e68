/*
 * Describes the low-level player that PlayerGlobals hands to the PlayerManager builder. It has
 * play controls that take positions in milliseconds, volume and speed setters, and queries for
 * playing, error and buffering state. It also lets callers attach buffering listeners and play
 * status listeners, which the player calls back as playback moves on.
 */
package com.ximalaya.ting.kid.playerservice.context;

import android.view.Surface;

public interface MediaPlayer {

    void setDataSource(String dataSource);
    void start();
    void pause();
    void resume();
    void seekTo(int ms);
    void stop();
    void setAccuracy(int ms);
    void release();

    void setVolume(float v);
    void setPlaybackSpeed(float v);
    float getPlaybackSpeed();

    boolean isPlaying();
    boolean isError();
    boolean isBuffering();
    Throwable getError();
    void setSurface(Surface surface);

    void addPlayerStateListener(PlayStatusListener l);
    void removePlayerStateListener(PlayStatusListener l);
    void addBufferingListener(BufferingListener l);
    void removeBufferingListener(BufferingListener l);

    /**
     * Gets buffering start and stop and progress values while the player fills its buffer.
     */
    interface BufferingListener {
        void onBufferingProgress(int progress);
        void onBufferingStart();
        void onBufferingStop();
    }

    /**
     * Gets the player's lifecycle events, position and duration updates, errors, and the video
     * size once it is known.
     */
    interface PlayStatusListener {

        void onPrepared();
        void onStart();
        void onStop();
        void onPause();
        void onResume();
        void onProgress(int position, int duration);
        void onComplete();
        void onError(Throwable t);

        void onVideoSizeResolved(int videoWidth, int videoHeight);

    }
}
