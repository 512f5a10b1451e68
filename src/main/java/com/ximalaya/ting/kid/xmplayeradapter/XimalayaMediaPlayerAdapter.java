/*
 * Adapts a HybridPlayer to the player service's MediaPlayer interface. The constructor builds the
 * player with a retry policy, a 300 ms update interval, a cache directory and the HTTP client,
 * then registers one PlayerListener that turns player callbacks into state flags and listener
 * notifications. The HybridPlayer itself serves as the lock, so callbacks and public calls update
 * playing, paused, completed, errorOccurred, position and duration under one monitor. Positions
 * stay in player units and are divided by accuracy before reaching listeners, while seekTo
 * multiplies by accuracy. After an error, start reloads the last data source and resumes from the
 * saved position instead of starting directly.
 */
package com.ximalaya.ting.kid.xmplayeradapter;

import android.content.Context;
import android.os.Looper;
import android.view.Surface;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.context.MediaPlayer;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;
import com.ximalaya.ting.kid.xmplayeradapter.convert.RetryPolicy;

import media.player.HybridPlayer;
import media.player.PlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class XimalayaMediaPlayerAdapter implements MediaPlayer {

    private static final String TAG = "b";
    private HybridPlayer player;
    private String dataSource;
    private boolean playing;
    private boolean paused;
    private int position;
    private int duration;
    private Throwable error;
    /**
     * Assigned the HybridPlayer at the end of the constructor; every synchronized block here uses
     * it.
     */
    private Object lock;
    private boolean completed;
    private boolean errorOccurred;
    /**
     * Divisor for positions sent to listeners and multiplier in seekTo; with 1000, a player
     * position of 45000 is reported as 45.
     */
    private int accuracy = 1000;
    private int seekTarget;
    private List<PlayStatusListener> playStatusListeners = new ArrayList<>();
    private List<BufferingListener> bufferingListeners = new ArrayList<>();
    private final HybridPlayer.PlayerListener playerListener = new HybridPlayer.PlayerListener() {

        @Override
        public void onBufferUpdate(int percent) {
            synchronized (lock) {
                // Scales the given value by 100 over duration, e.g. 30000 with duration 60000
                // gives 50. The result is 0 while duration is still unknown.
                int val = duration > 0 ? percent * 100 / duration : 0;
                for (BufferingListener listener : bufferingListeners) {
                    listener.onBufferingProgress(val);
                }
            }
        }

        @Override
        public void onBufferingStart() {
            Logger2.debug(TAG, "onBufferingStart");
            synchronized (lock) {
                for (BufferingListener listener : bufferingListeners) {
                    listener.onBufferingStart();
                }
                // Reports the current buffered position right away, so listeners get a value as
                // soon as buffering begins.
                onBufferUpdate(player.getBufferedPosition());
            }
        }

        @Override
        public void onBufferingEnd() {
            Logger2.debug(TAG, "onBufferingEnd");
            synchronized (lock) {
                for (BufferingListener listener : bufferingListeners) {
                    listener.onBufferingStop();
                }
            }
        }

        @Override
        public void onCompletion() {
            Logger2.debug(TAG, "onComplete");
            synchronized (lock) {
                playing = false;
                // Final progress is reported before completed is set, because onProgress ignores
                // calls once completed is true.
                onProgress(duration, false);
                completed = true;
                paused = false;
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.onComplete();
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            Logger2.error(TAG, error);
            synchronized (lock) {
                playing = false;
                errorOccurred = true;
                // The mapped error is stored so getError returns the same object listeners
                // received.
                XimalayaMediaPlayerAdapter.this.error = PlaybackHelper.mapError(error);
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.onError(XimalayaMediaPlayerAdapter.this.error);
                }
            }
        }

        @Override
        public void onPause() {
            synchronized (lock) {
                paused = true;
                Logger2.debug(TAG, "onPause");
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.onPause();
                }
            }
        }

        @Override
        public void onProgress(int position, boolean isSeekTo) {
            synchronized (lock) {
                // After an error or completion, late progress callbacks are dropped until
                // setDataSource clears both flags.
                if (errorOccurred || completed) {
                    Logger2.debug(
                            TAG, "isErrorOccur:" + errorOccurred + ", isComplete:" + completed + ", position: " + position
                    );
                    return;
                }

                XimalayaMediaPlayerAdapter.this.position = position;
                // The position is still stored, but listeners are skipped while duration is 0 or
                // below the position. Duration is re-read from the player for the next tick.
                if (position > duration || duration == 0) {
                    Logger2.debug(TAG, "duration error, return.");
                    duration = player.getDuration();
                    return;
                }

                for (PlayStatusListener listener : playStatusListeners) {
                    listener.onProgress(position / accuracy, duration / accuracy);
                }

            }
        }

        @Override
        public void onPrepared() {
            Logger2.debug(TAG, "onPrepared");
            synchronized (lock) {
                duration = player.getDuration();
                if (!errorOccurred) {
                    for (PlayStatusListener listener : playStatusListeners) {
                        listener.onPrepared();
                    }
                } else {
                    // Prepared while an error is still flagged: seek back to the saved position
                    // instead of announcing onPrepared.
                    player.seekTo(position);
                }
            }
        }

        @Override
        public void onStart() {
            Logger2.debug(TAG, "onStart");
            synchronized (lock) {
                if (!errorOccurred) {
                    // The paused flag set by onPause turns the next start callback into onResume,
                    // whereas a fresh start reports onStart.
                    if (paused) {
                        paused = false;
                        for (PlayStatusListener listener : playStatusListeners) {
                            listener.onResume();
                        }
                    } else {
                        for (PlayStatusListener listener : playStatusListeners) {
                            listener.onStart();
                        }
                    }
                }
            }
        }

        @Override
        public void onStop() {
            Logger2.debug(TAG, "onStop");
            synchronized (lock) {
                // Clearing paused here makes a later start report onStart, not onResume.
                paused = false;
                playing = false;
                if (!errorOccurred) {
                    for (PlayStatusListener listener : playStatusListeners) {
                        listener.onStop();
                    }
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            synchronized (lock) {
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.onVideoSizeResolved(width, height);
                }
            }
        }
    };

    public XimalayaMediaPlayerAdapter(Context context, Looper looper, OkHttpClient okHttpClient) {
        // Uses the MediaPlayer subdirectory of the player cache directory.
        this(context, looper, "MediaPlayer", okHttpClient);
    }

    public XimalayaMediaPlayerAdapter(Context context, Looper looper, String cacheSubDir, OkHttpClient okHttpClient) {
        HybridPlayer.Builder builder = new HybridPlayer.Builder(context, looper);
        builder.setRetryPolicy(RetryPolicy.getInstance());
        builder.setUpdateInterval(300);
        builder.setCacheDirectory(getCacheFile(context, cacheSubDir));
        builder.setHttpClient(okHttpClient);
        builder.setDebug(Logger2.isDebug());
        player = builder.build();
        player.addListener(playerListener);
        // From here on, callbacks and public methods lock on the player.
        lock = player;
    }

    private File getCacheFile(Context context, String cacheSubDir) {
        return new File(PlayerUtils.getCacheDir(context), cacheSubDir);
    }

    @Override public void addBufferingListener(BufferingListener listener) {
        synchronized (lock) {
            // Null and already registered listeners are ignored, so each listener is notified once
            // per event.
            if (listener != null && !bufferingListeners.contains(listener)) {
                bufferingListeners.add(listener);
            }
        }
    }

    @Override public void addPlayerStateListener(PlayStatusListener listener) {
        synchronized (lock) {
            if (listener != null && !playStatusListeners.contains(listener)) {
                playStatusListeners.add(listener);
            }
        }
    }

    @Override public Throwable getError() {
        synchronized (lock) {
            return error;
        }
    }

    @Override public float getPlaybackSpeed() {
        synchronized (lock) {
            return player.getPlaybackSpeed();
        }
    }

    @Override public boolean isBuffering() {
        synchronized (lock) {
            return player.isBuffering();
        }
    }

    @Override public boolean isError() {
        synchronized (lock) {
            return errorOccurred;
        }
    }

    @Override public boolean isPlaying() {
        synchronized (lock) {
            return playing;
        }
    }

    @Override public void pause() {
        synchronized (lock) {
            Logger2.debug(TAG, "pause");
            player.pause();
        }
    }

    @Override public void release() {
        synchronized (lock) {
            try {
                player.release();
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
    }

    @Override public void removeBufferingListener(BufferingListener listener) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            bufferingListeners.remove(listener);
        }
    }

    @Override public void removePlayerStateListener(PlayStatusListener listener) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            playStatusListeners.remove(listener);
        }
    }

    @Override public void resume() {
        synchronized (lock) {
            Logger2.debug(TAG, "resume");
            player.start();
        }
    }

    @Override public void seekTo(int msec) {
        // Negative values clamp to 0. The argument is in accuracy units: seekTo(30) with accuracy
        // 1000 seeks to 30000 and also stores it as position.
        msec = msec < 0 ? 0 : msec;
        synchronized (lock) {
            Logger2.debug(TAG, "seekTo:" + msec);
            position = seekTarget = msec * accuracy;
            player.seekTo(seekTarget);
        }
    }

    @Override public void setAccuracy(int accuracy) {
        Logger2.debug(TAG, "setAccuracy: " + accuracy);
        // Not synchronized; only later progress reports and seeks use the new value.
        this.accuracy = accuracy;
    }

    @Override public void setDataSource(String source) {
        synchronized (lock) {
            Logger2.debug(TAG, "setDataSource:" + source);
            // Clears completion and error flags so onProgress reports again and start plays
            // normally. Position and duration are zeroed until onPrepared reads the new duration.
            completed = false;
            errorOccurred = false;
            position = 0;
            duration = 0;
            this.dataSource = source;
            player.setDataSource(source);
        }
    }

    @Override public void setPlaybackSpeed(float speed) {
        synchronized (lock) {
            player.setPlaybackSpeed(speed);
        }
    }

    @Override public void setSurface(Surface surface) {
        synchronized (lock) {
            player.setSurface(surface);
        }
    }

    @Override public void setVolume(float volume) {
        synchronized (lock) {
            player.setVolume(volume);
        }
    }

    @Override public void start() {
        synchronized (lock) {
            Logger2.debug(TAG, "start");
            // playing becomes true before the player actually starts; onStop, onCompletion and
            // onError clear it.
            playing = true;
            // Recovery after an error: clearing errorOccurred first lets the next onPrepared
            // notify listeners, and seeking to the saved position resumes near where playback
            // failed.
            if (errorOccurred) {
                errorOccurred = false;
                player.setDataSource(dataSource);
                player.seekTo(position);
                player.prepare();
            } else {
                player.start();
            }
        }
    }

    @Override public void stop() {
        synchronized (lock) {
            Logger2.debug(TAG, "stop");
            // The playing flag is cleared in the onStop callback, not here.
            player.stop();
        }
    }
}
