/*
 * Wraps a TrackingMediaPlayer so callers can load a path or URL, play it and pause it, reporting
 * each step to one listener. loadPath resets the player and starts asynchronous preparation.
 * onPrepared then calls play when autoPlay is set, and play requests audio focus, starts the
 * player, takes the Wi-Fi lock and starts a progress loop on the main thread. Pause, completion
 * and errors give the lock and focus back. Any focus loss, transient or not, pauses and then
 * releases everything, after which the instance cannot play again.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

public class HomeSimpleAudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        AudioFocusManager.AudioFocusListener {

    private static final String TAG = HomeSimpleAudioPlayer.class.getSimpleName();
    /**
     * Set to null by release, so no callback fires after it.
     */
    private SimpleAudioPlayer.SimpleAudioListener listener;
    private TrackingMediaPlayer mediaPlayer;
    private WifiManager.WifiLock wifiLock;

    /**
     * Last path passed to loadPath; every listener callback reports this value.
     */
    private String dataSource;

    // 是否在加载成功后自动播放，默认为true
    private boolean autoPlay;

    private AudioFocusManager audioFocusManager;

    public HomeSimpleAudioPlayer(Context context) {
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        mediaPlayer = new TrackingMediaPlayer();
        // MediaPlayer holds this partial wake lock only while playing, keeping the CPU awake with
        // the screen off.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);

        // wifiLock
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Created here but acquired only in play, and released wherever playback stops, so it is
        // held only while audio is playing.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);

        audioFocusManager = new AudioFocusManager(context, this);
        autoPlay = true;
    }

    @Override
    public void audioFocusGrant() {
        // A grant only restores full volume after a duck; it does not restart playback.
        setVolume(1.0f, 1.0f);
    }

    @Override
    public void audioFocusLoss() {
        // pause runs before release so the listener still receives onAudioPause before release
        // clears it.
        pause();
        release();
    }

    @Override
    public void audioFocusLossDuck() {
        setVolume(0.5f, 0.5f);
    }

    @Override
    public void audioFocusLossTransient() {
        pause();
        release();
    }

    /**
     * After release these return 0, and getState returns STOPPED, instead of touching a released
     * player.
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

    public boolean isReleased() {
        return mediaPlayer == null;
    }

    public void loadPath(String path) {
        try {
            this.dataSource = path;
            // reset returns the player to IDLE, so a new source can be set whatever state the
            // previous track left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once, so onAudioLoad means loading has begun; onPrepared
            // follows later.
            mediaPlayer.prepareAsync();

            if (listener != null) {
                listener.onAudioLoad(path);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAudioError(dataSource);
            }
        }
    }

    public void pause() {
        // Only a STARTED player is paused; in any other state the call does nothing and no
        // callback fires.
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
        // Pending progress messages are dropped before the player goes null, so the loop stops
        // reporting.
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

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setListener(SimpleAudioPlayer.SimpleAudioListener listener) {
        this.listener = listener;
    }

    public void play() {
        // When focus is refused, nothing starts and no callback fires; the player keeps its
        // current state.
        if (!audioFocusManager.requestFocus()) {
            Log.d(TAG, "获取音频焦点失败");
            return;
        }
        mediaPlayer.start();
        wifiLock.acquire();

        progressHandler.sendEmptyMessage(1);

        if (listener != null) {
            listener.onAudioStart(dataSource);
        }
    }

    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Reports every 100 ms and reschedules itself while the state is STARTED or PAUSED.
            // Once it is anything else, such as COMPLETED, or STOPPED after release, nothing is
            // posted and the loop ends.
            if (msg.what == 1) {
                TrackingMediaPlayer.PlayerState state = getState();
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

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (wifiLock.isHeld()) {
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
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (audioFocusManager != null) {
            audioFocusManager.abandonFocus();
        }
        if (listener != null) {
            listener.onAudioError(dataSource);
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Preparation does not change the tracked state, so with autoPlay off the report below
        // carries INITIALIZED together with the prepared track's position and duration.
        if (autoPlay) {
            play();
        }

        if (listener != null) {
            listener.onProgress(getState(), dataSource, getPosition(), getDuration());
        }
    }
}
