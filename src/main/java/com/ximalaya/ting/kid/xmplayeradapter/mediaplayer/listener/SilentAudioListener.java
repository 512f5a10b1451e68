/*
 * No-op SimpleAudioPlayer.SimpleAudioListener: every callback, progress included, is accepted and
 * dropped, so it can be passed wherever a listener is required but no reaction is wanted.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.listener;

import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.TrackingMediaPlayer;

/**
 * Holds no state, so one instance can serve any number of players, and a subclass can override
 * only the callbacks it needs.
 */
public class SilentAudioListener implements SimpleAudioPlayer.SimpleAudioListener {

    @Override
    public void onAudioError(String albumId) {
        //ignore
    }

    @Override
    public void onAudioStart(String albumId) {
        //ignore
    }

    @Override
    public void onAudioPause(String albumId) {
        //ignore
    }

    @Override
    public void onAudioStop(String albumId) {
        //ignore
    }

    @Override
    public void onAudioLoad(String albumId) {
        //ignore
    }

    @Override
    public void onAudioComplete(String albumId) {
        //ignore
    }

    @Override
    public void onProgress(TrackingMediaPlayer.PlayerState playerState, String albumId, int current, int length) {
        //ignore
    }
}
