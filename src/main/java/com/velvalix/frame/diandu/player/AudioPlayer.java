/*
 * Plays one audio source at a time with a MediaPlayer: play releases any earlier player, prepares
 * the new one asynchronously and starts it once ready unless pause came first. The field
 * mediaPlayer marks the current player, and callbacks from a replaced player are ignored by
 * comparing against it. The paused and prepared flags let pause and resume work whether or not
 * preparation has finished, and stop releases the player and clears the field.
 */
package com.velvalix.frame.diandu.player;

import android.media.MediaPlayer;

import com.velvalix.frame.common.log.Logger;

import java.io.IOException;

/**
 * 点读音频播放器，基于 MediaPlayer，一次播放一个音频
 */
public class AudioPlayer {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private MediaPlayer mediaPlayer;
    private boolean paused;
    private boolean prepared;
    private OnCompletionListener completionListener;

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Plays path (file or url) from the start at the given speed (1 is normal); an earlier audio is
     * stopped.
     */
    public void play(String path, float speed) {
        stop();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        paused = false;
        prepared = false;
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Callbacks from a player already replaced by a later play are not the current
                    // mediaPlayer, so they change nothing.
                    if (mp == mediaPlayer) {
                        prepared = true;
                    }
                    // A pause before preparation only sets paused; this check keeps playback from
                    // starting, and because prepared is now true, resume can start it later.
                    if (mp == mediaPlayer && !paused) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == mediaPlayer && completionListener != null) {
                        completionListener.onCompletion();
                    }
                }
            });
            // Speed is set before preparation; if the platform rejects it, the
            // IllegalStateException or IllegalArgumentException caught below ends this attempt.
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Logger.info("AudioPlayer", "play failed " + e.getMessage());
            // Releases the half-built player so mediaPlayer no longer points at it.
            stop();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        paused = true;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        paused = false;
        // Before preparation has finished, clearing paused is enough, since onPrepared will then
        // start playback by itself.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = false;
    }
}
