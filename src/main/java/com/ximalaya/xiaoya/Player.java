/*
 * Wraps an IPlayer and forwards each playback call to it under the instance lock, so calls on one
 * Player run one at a time. The delegate is chosen at construction: the custom player from
 * XiaoyaSDK when fromJni is true and one is registered, otherwise a DefaultPlayer. Each method
 * checks for a null delegate and returns a fixed fallback value in that case.
 */
package com.ximalaya.xiaoya;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.player.IPlayer;

@Keep
@SuppressWarnings("unused")
public class Player implements IPlayer {

    public static final String TAG = "Player java层";
    private IPlayer mBase;

    private Player(boolean fromJni) {
        changePlayer(this, fromJni);
    }

    private static void changePlayer(Player player, boolean fromJni) {
        if (fromJni) {
            player.mBase = XiaoyaSDK.getInstance().getCustomPlayer();
            if (player.mBase == null) {
                player.mBase = new DefaultPlayer();
            }
        } else {
            player.mBase = new DefaultPlayer();
        }
    }

    /**
     * Static synchronized, so concurrent creations lock on the class and do not interleave.
     */
    private static synchronized Player create(boolean fromJni) {
        return new Player(fromJni);
    }

    @Override
    public synchronized boolean stop() {
        if (mBase != null) {
            // The delegate's result is ignored, and stop always reports true.
            mBase.stop();
        }
        return true;
    }

    @Override
    public synchronized boolean play() {
        if (mBase != null) {
            return mBase.play();
        }
        return false;
    }

    @Override
    public synchronized boolean resume() {
        if (mBase != null) {
            return mBase.resume();
        }
        return true;
    }

    @Override
    public synchronized boolean pause() {
        if (mBase != null) {
            return mBase.pause();
        }
        return true;
    }

    @Override
    public synchronized int setSource(String url, int requestedOffsetMs) {
        if (mBase != null) {
            return mBase.setSource(url, requestedOffsetMs);
        }
        return 0;
    }

    @Override
    public synchronized int setSource(long inputStreamPrinter, boolean isRepeat) {
        if (mBase != null) {
            return mBase.setSource(inputStreamPrinter, isRepeat);
        }
        return 0;
    }

    @Override
    public synchronized long getDuration() {
        if (mBase != null) {
            return mBase.getDuration();
        }
        return 0;
    }

    @Override
    public synchronized long getOffset() {
        if (mBase != null) {
            return mBase.getOffset();
        }
        return 0;
    }

    @Override
    public synchronized boolean seekPosition(int msec) {
        if (mBase != null) {
            return mBase.seekPosition(msec);
        }
        return true;
    }

    @Override
    public synchronized void setObserver(long observerPrinter) {
        if (mBase != null) {
            mBase.setObserver(observerPrinter);
        }
    }

    private synchronized int getVolume() {
        // 0-MAX  只读当前音量
        AudioManager audioManager = (AudioManager) XiaoyaSDK.getInstance()
                .getContext().getSystemService(Context.AUDIO_SERVICE);
        // Maps the music stream volume onto the SDK scale. For example, volume 5 of a maximum 15
        // with an SDK maximum of 100 gives 0.333, which truncates to 33.
        float current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (int) (current * XiaoyaSDK.getMaxVolume());
    }

    private synchronized boolean setVolume(int volume) {
        return true;
    }


    private synchronized boolean setMute(boolean mute) {
        return true;
    }

    private synchronized boolean isMute() {
        return true;
    }
}
