/*
 * Wraps one MediaPlayer for a single clip. play() builds and configures the player, picks the data
 * source from the path and prepares it in the background; the prepared callback starts it.
 * Completion or an error goes through notifyEnd, which releases the player before telling both
 * listeners. The released flag makes each instance single-use, so after stop(), release() or the
 * end of playback, play() does nothing.
 */
package com.ximalaya.ting.kid.baseutils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one short voice clip. The path is a file path, a URL, or "assets/" followed by the name
 * of an asset. Both listeners hear the end of playback: true when the clip played to its end,
 * false when it could not be played. stop() and release() end playback without telling them.
 */
public class VoicePlayer {

    private static final String TAG = "VoicePlayer";
    private static final String ASSETS_PREFIX = "assets/";

    private final Context context;
    private final String path;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean released;
    private Object tag;
    private OnPlayEndListener playListener;
    private OnPlayEndListener onPlayEndListener;

    public VoicePlayer(Context context, String path) {
        // Only the application context is kept, so the player holds no reference to an activity or
        // view context passed in.
        this.context = context.getApplicationContext();
        this.path = path;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setPlayListener(OnPlayEndListener listener) {
        this.playListener = listener;
    }

    public void setOnPlayEndListener(OnPlayEndListener listener) {
        this.onPlayEndListener = listener;
    }

    /**
     * Prepares the clip asynchronously and starts it once it is ready.
     */
    public void play() {
        // A second call while a player exists, or any call after release, is ignored; playing
        // again needs a new VoicePlayer.
        if (released || mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepared gates pause, resume and stop, since MediaPlayer rejects those calls before
        // preparation has finished.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> notifyEnd(true));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and the listeners hear the end only once, with false.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "play error what=" + what + ", extra=" + extra + ", path=" + path);
            notifyEnd(false);
            return true;
        });
        try {
            if (path.startsWith(ASSETS_PREFIX)) {
                // For "assets/voice/hi.mp3" the asset "voice/hi.mp3" is opened; its start offset
                // and length pick the clip out of the file the descriptor points into.
                AssetFileDescriptor afd = context.getAssets().openFd(path.substring(ASSETS_PREFIX.length()));
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed once setDataSource has used it, whether or not that
                    // call threw.
                    afd.close();
                }
            } else {
                mediaPlayer.setDataSource(path);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "play " + path, e);
            // A bad path or data source ends playback at once with false, which also releases the
            // half-built player.
            notifyEnd(false);
        }
    }

    public void start() {
        play();
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
        release();
    }

    public void release() {
        released = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void notifyEnd(boolean playCompleted) {
        // Release comes before the callbacks, so a listener that calls play() on this instance
        // gets nothing, and any player state it reads is already freed.
        release();
        if (playListener != null) {
            playListener.onPlayEnd(this, playCompleted);
        }
        if (onPlayEndListener != null) {
            onPlayEndListener.onPlayEnd(this, playCompleted);
        }
    }

    public interface OnPlayEndListener {
        void onPlayEnd(VoicePlayer player, boolean playCompleted);
    }
}
