/*
 * Plays one audio source given as a path, URL or content Uri, adding stop, seek, resume and replay
 * to the load, play and pause cycle, and reporting each step to one listener. Loading resets the
 * player and prepares asynchronously. onPrepared starts playback when autoPlay is set, and play
 * requests audio focus, takes a Wi-Fi lock and starts a 100 ms progress loop on the main thread. A
 * transient focus loss pauses without abandoning focus and sets pendingResume, so the next grant
 * resumes a player that is still PAUSED. After release, queries report STOPPED or 0 and no
 * callbacks fire.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

public class SimpleAudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        AudioFocusManager.AudioFocusListener {

    private static final String TAG = SimpleAudioPlayer.class.getSimpleName();
    private SimpleAudioListener listener;
    private TrackingMediaPlayer mediaPlayer;
    private WifiManager.WifiLock wifiLock;

    private String dataSource;

    // 是否在加载成功后自动播放，默认为true
    private boolean autoPlay;

    private AudioFocusManager audioFocusManager;
    /**
     * Set by a transient focus loss and cleared on the next grant; it decides whether that grant
     * also resumes playback.
     */
    private boolean pendingResume;

    public SimpleAudioPlayer(Context context) {
        mediaPlayer = new TrackingMediaPlayer();
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);

        // wifiLock
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);

        audioFocusManager = new AudioFocusManager(context, this);
        autoPlay = true;
    }

    @Override
    public void audioFocusGrant() {
        setVolume(1.0f, 1.0f);
        // Example: another app takes focus briefly during playback. The transient loss pauses and
        // sets this flag; when focus returns, resumeIfPaused calls play, which requests focus
        // again and restarts from the paused position.
        if (pendingResume) {
            resumeIfPaused();
        }
        pendingResume = false;
    }

    @Override
    public void audioFocusLoss() {
        // A permanent loss goes through pause, which abandons focus, and does not set
        // pendingResume.
        pause();
    }

    @Override
    public void audioFocusLossDuck() {
        setVolume(0.5f, 0.5f);
    }

    @Override
    public void audioFocusLossTransient() {
        // Focus is kept here so that the next grant is delivered.
        if (getState() == TrackingMediaPlayer.PlayerState.STARTED) {
            // Calls the player directly rather than pause(), because pause() would abandon focus.
            mediaPlayer.pause();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (listener != null) {
                listener.onAudioPause(dataSource);
            }
        }
        // Set even when nothing was paused. The PAUSED check on grant keeps a stopped or
        // completed player from restarting.
        pendingResume = true;
    }

    /**
     * After release these return 0 rather than touching a released player.
     */
    public int getPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public TrackingMediaPlayer.PlayerState getState() {
        if (mediaPlayer != null) {
            return mediaPlayer.getState();
        }

        return TrackingMediaPlayer.PlayerState.STOPPED;
    }

    public boolean isPlaying() {
        // Asks the underlying MediaPlayer rather than the tracked state.
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    public void loadUri(Context context, Uri uri) {
        try {
            // The Uri's string form is stored so that later callbacks report the same string as
            // onAudioLoad.
            this.dataSource = uri.toString();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();

            if (listener != null) {
                listener.onAudioLoad(uri.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAudioError(dataSource);
            }
        }
    }

    public void loadPath(String path) {
        try {
            this.dataSource = path;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();

            if (listener != null) {
                listener.onAudioLoad(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAudioError(dataSource);
            }
        }
    }

    public void pause() {
        // Only a STARTED player is paused; in other states nothing happens and no callback fires.
        if (getState() == TrackingMediaPlayer.PlayerState.STARTED) {
            mediaPlayer.pause();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (audioFocusManager != null) {
                audioFocusManager.abandonFocus();
            }

            if (listener != null) {
                listener.onAudioPause(dataSource);
            }
        }
    }

    // 释放资源，播放器调用release方法后，就无法再次播放
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        // Pending progress messages are removed first, so the loop stops once the player is gone.
        progressHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        mediaPlayer = null;
        if (audioFocusManager != null) {
            audioFocusManager.abandonFocus();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock = null;
        audioFocusManager = null;
        listener = null;
    }

    /**
     * This method is used to replay audio contents which had been completed.
     */
    public void replayIfCompleted() {
        // Plays only from COMPLETED.
        if (getState() == TrackingMediaPlayer.PlayerState.COMPLETED) {
            // Starting a MediaPlayer from playback-completed begins again at the start, so the
            // replay begins at position 0.
            play();
        }
    }

    /**
     * This method is used to resume audio contents which had been paused.
     */
    public void resumeIfPaused() {
        // Goes through play, so focus is requested again; a refusal leaves the player PAUSED.
        if (getState() == TrackingMediaPlayer.PlayerState.PAUSED) {
            play();
        }
    }

    public void seekTo(int position) {
        // Ignored before preparation and after stop. After release getState() also reports
        // STOPPED.
        if (getState() != TrackingMediaPlayer.PlayerState.IDLE && getState() != TrackingMediaPlayer.PlayerState.INITIALIZED
                && getState() != TrackingMediaPlayer.PlayerState.STOPPED) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setListener(SimpleAudioListener listener) {
        this.listener = listener;
    }

    public void play() {
        // When focus is refused, nothing starts and no callback fires.
        if (!audioFocusManager.requestFocus()) {
            Log.d(TAG, "获取音频焦点失败");
            return;
        }
        mediaPlayer.start();
        wifiLock.acquire();

        // Starts the progress loop below.
        progressHandler.sendEmptyMessage(1);

        if (listener != null) {
            listener.onAudioStart(dataSource);
        }
    }

    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                TrackingMediaPlayer.PlayerState state = getState();
                // Reports every 100 ms and reschedules while STARTED or PAUSED. Any other state
                // ends the loop, including STOPPED after stop or release, and COMPLETED.
                if (state == TrackingMediaPlayer.PlayerState.STARTED
                        || state == TrackingMediaPlayer.PlayerState.PAUSED) {
                    if (listener != null) {
                        listener.onProgress(getState(), dataSource, getPosition(), getDuration());
                    }
                    sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };

    public void stop() {
        // Only a STARTED player is stopped. Afterwards its STOPPED state ends the progress loop
        // and makes seekTo, resumeIfPaused and replayIfCompleted ignore it until a new load.
        if (getState() == TrackingMediaPlayer.PlayerState.STARTED) {
            mediaPlayer.stop();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (audioFocusManager != null) {
                audioFocusManager.abandonFocus();
            }

            if (listener != null) {
                listener.onAudioPause(dataSource);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // wifiLock is null after release, hence the extra check.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (audioFocusManager != null) {
            audioFocusManager.abandonFocus();
        }
        if (listener != null) {
            listener.onAudioComplete(dataSource);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (listener != null) {
            listener.onAudioError(dataSource);
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Preparation is not tracked, so with autoPlay off the report below carries INITIALIZED
        // with the prepared duration.
        if (autoPlay) {
            play();
        }

        if (listener != null) {
            listener.onProgress(getState(), dataSource, getPosition(), getDuration());
        }
    }

    /**
     * Each callback receives the stored data source string; onProgress also gets the tracked state
     * and the position and duration in milliseconds.
     */
    public interface SimpleAudioListener {
        void onAudioStart(String path);

        void onAudioPause(String path);

        void onAudioStop(String path);

        void onAudioLoad(String path);

        void onProgress(TrackingMediaPlayer.PlayerState state, String path, int progress, int total);

        void onAudioComplete(String path);

        void onAudioError(String path);
    }
}
