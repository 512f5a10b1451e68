/*
 * Plays media through one of two engines, an ExoPlayer instance or an Android MediaPlayer, behind
 * a single control surface, and falls back to ExoPlayer when MediaPlayer setup throws. Callers
 * obtain it from the nested Builder and register PlayerListener subclasses. They then call
 * setDataSource or setDataSourceWithType, then prepare or start, and later pause, seekTo, stop,
 * reset or release. Callbacks from both engines are routed into one ExoPlayer event listener. That
 * listener, together with a Handler on the given Looper, drives a private state field and the
 * preparing, prepared, buffering, seeking and startRequested flags. The Handler sends delayed
 * messages for one-second progress ticks, buffered-position polling, a debounced buffering-start
 * notice and deferred seeks. Network URIs are read through an OkHttp-backed data source,
 * optionally through an LRU disk cache, and load retries follow the supplied RetryPolicy.
 */
package media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSchemeDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * 自定义播放器，可在 ExoPlayer 与 MediaPlayer 之间切换
 */


@SuppressWarnings("deprecation")
public class HybridPlayer {

    /**
     * Log tag for every debug message in this class; the configurable tag field goes to the
     * network data source instead.
     */
    private static final String TAG = "e";

    /**
     * Collects construction options and fills defaults in build(). There is no setter for tag,
     * cacheSize or useCache, so tag always falls back to the class's simple name, and the other
     * two keep their field values.
     */
    public static class Builder {
        private Context context;
        private Looper looper;
        private String tag;
        private File cacheDirectory;
        /**
         * 100 MiB (104,857,600 bytes), passed to the least-recently-used evictor as the cache's
         * byte limit.
         */
        private int cacheSize = 100 * 1024 * 1024;
        private boolean useCache = true;
        /**
         * Delay in milliseconds before a stall is reported as buffering, so stalls that end sooner
         * produce no onBufferingStart; progress ticks use a fixed 1000 ms and do not read this
         * value.
         */
        private int updateInterval = 200;
        private boolean debug;
        private OkHttpClient httpClient;
        private RetryPolicy retryPolicy;

        /**
         * The context is used for the cache directory, renderers, asset, content and raw-resource
         * readers and the wake lock; the looper is where ExoPlayer and the internal Handler run.
         */
        public Builder(Context context, Looper looper) {
            this.context = context;
            this.looper = looper;
        }

        /**
         * Fills only values still unset: a MediaPlayer subdirectory of
         * PlayerUtils.getCacheDir(context), the simple class name as tag, and a new RetryPolicy; a
         * null httpClient is passed on unchanged.
         */
        public HybridPlayer build() {
            if (cacheDirectory == null) {
                cacheDirectory = new File(PlayerUtils.getCacheDir(context), "MediaPlayer");
            }
            if (TextUtils.isEmpty(tag)) {
                tag = HybridPlayer.class.getSimpleName();
            }
            if (retryPolicy == null) {
                retryPolicy = new RetryPolicy();
            }
            return new HybridPlayer(context, looper, httpClient, tag, updateInterval, useCache, cacheDirectory, cacheSize, retryPolicy, debug);
        }

        public Builder setCacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUpdateInterval(int updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        /**
         * Handed to every OkHttpDataSource that createDataSource builds for network URIs.
         */
        public Builder setHttpClient(OkHttpClient client) {
            this.httpClient = client;
            return this;
        }

        public Builder setRetryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about.
     */
    public static class PlayerListener {
        /**
         * MediaSource has been created
         */
        public void onSourceSet() {
        }

        /**
         * {#onPrepared()} will be followed after prepared
         */
        public void onPreparing() {
        }

        /**
         * {#onStart()} will be followed after start
         */
        public void onPrepared() {
        }

        /**
         * Buffering has started
         */
        public void onBufferingStart() {
        }

        /**
         * Buffering has ended
         */
        public void onBufferingEnd() {
        }

        /**
         * Called after start() has told the active engine to play; an immediate progress notice
         * follows if the position moved by a second or more.
         */
        public void onStart() {
        }

        /**
         * @param bufferedPosition buffer position
         */
        public void onBufferUpdate(int bufferedPosition) {
        }

        /**
         * try {@link HybridPlayer#reset()} first  for reusing player<br>
         * Or try {@link HybridPlayer#release()} first for freeing from memory
         */
        public void onStop() {
        }

        /**
         * Fires once per pause, because pause() returns early when state is already PAUSED or any
         * later state.
         */
        public void onPause() {
        }

        /**
         * Sent by handleCompletion, whether the engine reached the end or a seek landed at or past
         * the duration.
         */
        public void onCompletion() {
        }

        /**
         * Sent only when a source had been set and the state was not already IDLE.
         */
        public void onReset() {
        }

        /**
         * Player has been released
         */
        public void onRelease() {
        }

        /**
         * Receives the unwrapped cause rather than the ExoPlaybackException; MediaPlayer errors
         * arrive as a bare IOException.
         */
        public void onError(Throwable error) {
        }

        /**
         * Position in milliseconds; seeking is true only for notices raised by seekInternal, while
         * periodic ticks and notifyProgress pass false.
         */
        public void onProgress(int position, boolean seeking) {
        }

        /**
         * Only ExoPlayer's video listener reports sizes; no MediaPlayer size callback is
         * registered.
         */
        public void onVideoSizeChanged(int width, int height) {
        }
    }

    public final int updateInterval;
    public final boolean useCache;
    public final boolean debug;
    public final RetryPolicy retryPolicy;
    public final Context context;
    public final String tag;

    /**
     * 1 selects MediaPlayer and any other value ExoPlayer; prepare() and setDataSourceWithType set
     * it back to 0 when MediaPlayer setup throws.
     */
    private int playerType = 0;

    private CacheKeyFactory cacheKeyFactory;
    private final SimpleCache cache;
    /**
     * Set by the first READY after prepare(); start() plays at once only when this is true,
     * otherwise it defers through startRequested.
     */
    private boolean prepared;
    /**
     * Last position sent to listeners; notifyProgress and seekInternal compare against it to skip
     * repeated or sub-second notices.
     */
    private int lastPosition;

    private final Handler handler;
    private final SimpleExoPlayer exoPlayer;
    private final MediaPlayer mediaPlayer;
    private final PowerManager.WakeLock wakeLock;

    /**
     * Comes from PlayerUtils.isLiveStream. When true, the buffer poll is not scheduled and
     * onBufferUpdate reports the duration once on prepare.
     */
    private boolean isLive;
    /**
     * Handler message codes; the buffering and progress codes are removed before being re-sent so
     * only one of each stays queued.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_BUFFER_UPDATE = 2;
    private static final int MSG_START_BUFFERING = 3;
    private static final int MSG_SEEK_COMPLETED = 8;

    /**
     * The numeric order matters: pause() ignores state >= STATE_PAUSED and stop() ignores state >=
     * STATE_STOPPED, so a new state must be inserted with those checks in mind.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SOURCE_SET = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_RELEASED = 7;

    private int state = STATE_IDLE;
    /**
     * Records a start() that arrived before preparation finished; the READY handler or the
     * deferred seek message replays it.
     */
    private boolean startRequested;
    /**
     * Target of the latest seek; getCurrentPosition returns it while seeking so listeners don't
     * see the old position flash back.
     */
    private int seekPosition;
    private boolean seeking;
    private boolean preparing;
    private boolean buffering;
    /**
     * Compared in whole seconds so a buffer update is sent at most once per second of change.
     */
    private int lastBufferedPosition;
    /**
     * Non-null once any source has been set and never cleared; pause, prepare, start, stop, reset
     * and release return early while it is null.
     */
    private MediaSource mediaSource;
    private OkHttpClient httpClient;

    private final Set<PlayerListener> listeners = new ListenerSet<>();

    /**
     * Shared event sink for both engines. ExoPlayer calls it directly, and the MediaPlayer
     * listeners call its methods by hand, so preparation, buffering, completion and error handling
     * live in one place.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        int lastPlaybackState = Player.STATE_IDLE;

        @Override
        public void onTimelineChanged(
                Timeline timeline, Object manifest, int reason) {
            // Do nothing.
        }

        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Do nothing.
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Callbacks are ignored until a source is set, and a repeated state is ignored. The
            // MediaPlayer listeners also come through here with synthetic BUFFERING and READY
            // states, and reset() with IDLE.
            if (lastPlaybackState != playbackState && state >= STATE_SOURCE_SET) {
                lastPlaybackState = playbackState;
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        break;

                    case Player.STATE_BUFFERING:
                        if (buffering) {
                            return;
                        }
                        // A stall is announced only after updateInterval ms, and a READY in the
                        // meantime removes this message; with the default 200 ms, a 150 ms stall
                        // never triggers onBufferingStart.
                        handler.removeMessages(MSG_START_BUFFERING);
                        handler.sendEmptyMessageDelayed(MSG_START_BUFFERING, updateInterval);
                        break;

                    case Player.STATE_READY:
                        // The first READY after prepare() marks the player prepared, closes any
                        // open buffering notice, then announces onPrepared.
                        if (preparing) {
                            if (debug) {
                                Log.d(TAG, "onPrepared duration=" + (playerType == 1 ? mediaPlayer.getDuration() : exoPlayer.getDuration()));
                            }
                            preparing = false;
                            prepared = true;
                            handler.removeMessages(MSG_START_BUFFERING);
                            if (buffering) {
                                buffering = false;
                                for (PlayerListener l : listeners) {
                                    l.onBufferingEnd();
                                }
                            }
                            for (PlayerListener l : listeners) {
                                l.onPrepared();
                            }
                            // Live streams get no periodic buffer updates, so the duration is
                            // reported once as the buffered position.
                            if (isLive) {
                                for (PlayerListener l : listeners) {
                                    l.onBufferUpdate(getDuration());
                                }
                            }
                            // A seek made before preparation was only recorded. It is replayed 100
                            // ms later by MSG_SEEK_COMPLETED, which also runs a pending start, so
                            // start() is not called here in that case.
                            if (seeking) {
                                handler.removeMessages(MSG_SEEK_COMPLETED);
                                handler.sendEmptyMessageDelayed(MSG_SEEK_COMPLETED, 100);
                            } else if (startRequested) {
                                startRequested = false;
                                start();
                            }
                        } else {
                            // Later READY states only end a buffering episode; cancelling the
                            // pending MSG_START_BUFFERING keeps a short stall silent.
                            handler.removeMessages(MSG_START_BUFFERING);
                            if (buffering) {
                                buffering = false;
                                for (PlayerListener l : listeners) {
                                    l.onBufferingEnd();
                                }
                            }
                        }
                        break;

                    case Player.STATE_ENDED:
                        handleCompletion();
                        break;
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Do nothing.
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (debug) {
                Log.d(TAG, "onPlayerError " + error);
            }
            // A live stream that fell behind its available window recovers by jumping to the
            // default position and preparing the same source again; no error is reported and state
            // is left unchanged.
            if (isBehindLiveWindow(error) && mediaSource != null) {
                exoPlayer.seekToDefaultPosition();
                exoPlayer.prepare(mediaSource);
                return;
            }

            // Only the progress tick is cancelled here; other queued messages remain.
            handler.removeMessages(MSG_UPDATE_PROGRESS);

            // Unwraps one level of ExoPlaybackException, and one more when that cause is an
            // HttpDataSourceException carrying its own cause, so listeners see the innermost of
            // those exceptions.
            Throwable err = error;
            if (error.getCause() != null) {
                err = error.getCause();
                if (err instanceof HttpDataSource.HttpDataSourceException && err.getCause() != null) {
                    err = err.getCause();
                }
            }

            // Every transient flag is cleared, so a following setDataSource or reset starts from a
            // known state.
            state = STATE_ERROR;
            preparing = false;
            prepared = false;
            startRequested = false;
            buffering = false;
            seeking = false;
            setWakeLockHeld(false);

            for (PlayerListener l : listeners) {
                l.onError(err);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        // Ends an ExoPlayer seek begun in seekInternal; the one-second progress tick resumes only
        // while the state is STARTED.
        @Override
        public void onSeekProcessed() {
            if (debug) {
                Log.d(TAG, "onSeekProcessed currentPosition=" + (playerType == 1 ? mediaPlayer.getCurrentPosition() : exoPlayer.getCurrentPosition()));
            }
            seeking = false;
            if (state == STATE_STARTED) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
            }
        }
    };

    /**
     * Creates both engines up front on the given looper, builds the cache, handler and wake lock,
     * and routes the MediaPlayer callbacks into playerListener.
     */
    private HybridPlayer(Context _context, Looper looper, OkHttpClient okHttpClient, String _tag, int _updateInterval,
                         boolean _useCache, File cacheDirectory, int cacheSize, RetryPolicy retryPolicy,
                         boolean _debug) {
        // The setter is static, so this ExoPlayer log level applies to every ExoPlayer instance in
        // the process.
        com.google.android.exoplayer2.util.Log.setLogLevel(0);

        httpClient = okHttpClient;
        context = _context;
        tag = _tag;
        updateInterval = _updateInterval;
        useCache = _useCache;
        this.retryPolicy = retryPolicy;
        debug = _debug;
        // Keys drop the query string, so URLs that differ only in their query parameters share one
        // cache entry.
        cacheKeyFactory = new CacheKeyFactory() {
            @Override
            public String buildCacheKey(DataSpec dataSpec) {
                String key = stripQuery(dataSpec.uri.toString());
                // HLS playlists get a per-minute key so the cached list stays fresh
                if (!TextUtils.isEmpty(key) && key.toLowerCase().endsWith("m3u8")) {
                    // The suffix is whole minutes since the epoch; at 3,600,000 ms it is 60, so
                    // a.m3u8 is keyed a.m3u860 until the minute changes. The lowercase check also
                    // matches .M3U8.
                    key += System.currentTimeMillis() / (60 * 1000);
                }
                return key;
            }
        };

        // Evicts least recently used spans once the cache holds more than cacheSize bytes.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
        // SimpleCache holds a lock on its directory while the instance exists; release() calls
        // cache.release() to free it.
        cache = new SimpleCache(cacheDirectory, evictor);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // The null argument is the DRM session manager; ExoPlayer is bound to the given looper,
        // and its methods are meant to be called from that thread.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl,
                null, looper);
        // Lets ExoPlayer hold CPU and Wi-Fi locks while it plays; setWakeLockHeld separately
        // manages a partial wake lock for both engines.
        exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK);
        exoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                for (PlayerListener l : listeners) {
                    l.onVideoSizeChanged(width, height);
                }
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });
        exoPlayer.addListener(playerListener);

        // Runs on the looper passed to the builder, the same one ExoPlayer delivers its events on.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_PROGRESS:
                        // Removed first so a tick already queued by start() or onSeekProcessed
                        // does not start a second chain of one-second ticks.
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                        int currentPosition = getCurrentPosition();
                        for (PlayerListener l : listeners) {
                            l.onProgress(currentPosition, false);
                        }
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                        lastPosition = currentPosition;
                        break;

                    case MSG_BUFFER_UPDATE:
                        // For a live source the chain ends here, without rescheduling.
                        if (isLive) {
                            return;
                        }
                        int bufferedPosition = (int) exoPlayer.getBufferedPosition();
                        // Only whole-second changes are reported: from 4200 to 4900 ms both divide
                        // to 4 and nothing is sent, while 4900 to 5100 sends 5100.
                        if (lastBufferedPosition / 1000 != bufferedPosition / 1000) {
                            lastBufferedPosition = bufferedPosition;
                            for (PlayerListener l : listeners) {
                                l.onBufferUpdate(bufferedPosition);
                            }
                        }
                        // Reschedules itself every second until stop, reset, release or completion
                        // clears all handler messages.
                        handler.sendEmptyMessageDelayed(MSG_BUFFER_UPDATE, 1000);
                        break;

                    // Reached only if no READY cancelled it within updateInterval ms.
                    case MSG_START_BUFFERING:
                        buffering = true;
                        for (PlayerListener l : listeners) {
                            l.onBufferingStart();
                        }
                        break;

                    // Replays a seek recorded before preparation. seeking is cleared first so
                    // seekTo reads the engine's real position, and its one-second threshold
                    // applies; a target of 600 ms with the engine at 0 is dropped. Any pending
                    // start then proceeds.
                    case MSG_SEEK_COMPLETED:
                        seeking = false;
                        seekTo(seekPosition);
                        if (startRequested) {
                            startRequested = false;
                            start();
                        }
                        break;
                }
            }
        };

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off; ON_AFTER_RELEASE resets
        // the user activity timer when the lock is released.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, HybridPlayer.class.getName());
        // Not reference counted, so one release undoes any number of acquires; setWakeLockHeld
        // also checks isHeld before each call.
        wakeLock.setReferenceCounted(false);

        // Created once and reused for each new source through reset().
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // MediaPlayer buffering info codes become synthetic BUFFERING and READY states;
                // other codes are ignored, and returning false marks them unhandled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    playerListener.onPlayerStateChanged(false, Player.STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    playerListener.onPlayerStateChanged(false, Player.STATE_READY);
                }
                return false;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The what and extra codes are dropped, and listeners receive a bare IOException.
                // Returning false makes MediaPlayer invoke its completion listener as well, so
                // handleCompletion follows this error.
                playerListener.onPlayerError(ExoPlaybackException.createForSource(new IOException()));
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // prepare() scheduled MSG_START_BUFFERING for MediaPlayer, so this closes or
                // cancels that notice, then reports READY so the shared prepared logic runs.
                handler.removeMessages(MSG_START_BUFFERING);
                if (buffering) {
                    buffering = false;
                    for (PlayerListener l : listeners) {
                        l.onBufferingEnd();
                    }
                }
                playerListener.onPlayerStateChanged(false, Player.STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                handleCompletion();
            }
        });
    }

    public void addListener(final PlayerListener listener) {
        listeners.add(listener);
    }

    /**
     * @return buffer position in milliseconds
     */
    public int getBufferedPosition() {
        // For MediaPlayer this always returns 0.
        if (playerType == 1) {
            return 0;
        }
        return (int) exoPlayer.getBufferedPosition();
    }

    /**
     * @return current position in milliseconds
     */
    public int getCurrentPosition() {
        // After completion the duration is returned, whatever position the engine itself reports.
        if (state == STATE_COMPLETED) {
            return getDuration();
        }
        // While a seek is pending or in flight, the target is returned instead of the engine
        // position.
        if (seeking) {
            return seekPosition;
        }

        // Negative engine positions are clamped to 0.
        return (int) Math.max((playerType == 1 ? mediaPlayer.getCurrentPosition() : exoPlayer.getCurrentPosition()), 0);
    }

    /**
     * @return duration in milliseconds
     */
    public int getDuration() {
        if (playerType == 1) {
            // MediaPlayer returns -1 when no duration is known, and ExoPlayer returns the negative
            // C.TIME_UNSET; both clamp to 0, and ExoPlayer's long is cast to int.
            return Math.max(mediaPlayer.getDuration(), 0);
        }
        return (int) Math.max(exoPlayer.getDuration(), 0);
    }

    /**
     * @return speed
     */
    public float getPlaybackSpeed() {
        // Read from ExoPlayer even in MediaPlayer mode, since setPlaybackSpeed always stores the
        // speed there.
        return exoPlayer.getPlaybackParameters().speed;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void pause() {
        if (debug) {
            Log.d(TAG, "pause");
        }
        // Only IDLE, SOURCE_SET and STARTED pass; a paused, stopped, completed, errored or
        // released player ignores the call.
        if (mediaSource == null || state >= STATE_PAUSED) {
            return;
        }

        // Flushes the position to listeners before the tick stops, if it moved by a second or
        // more.
        notifyProgress();
        // Clearing startRequested cancels a start that was waiting on preparation.
        startRequested = false;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_START_BUFFERING);
        setWakeLockHeld(false);
        if (playerType == 1) {
            mediaPlayer.pause();
        } else {
            exoPlayer.setPlayWhenReady(false);
        }
        state = STATE_PAUSED;
        for (PlayerListener l : listeners) {
            l.onPause();
        }
    }

    /**
     * Starts asynchronous preparation; the result arrives as READY in playerListener. The only
     * guard is preparing, so a call after preparation finished prepares the source again, as
     * start() does after completion.
     */
    public void prepare() {
        if (debug) {
            Log.d(TAG, "prepare");
        }
        if (mediaSource == null || preparing) {
            return;
        }

        preparing = true;

        // If MediaPlayer rejects prepareAsync, ExoPlayer takes over for this source until the next
        // setDataSourceWithType.
        if (playerType == 1) {
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                playerType = 0;
                // The two false arguments keep the current position and player state instead of
                // resetting them.
                exoPlayer.prepare(mediaSource, false, false);
            }
        } else {
            exoPlayer.prepare(mediaSource, false, false);
        }

        for (PlayerListener l : listeners) {
            l.onPreparing();
        }

        // MediaPlayer reports no buffering while preparing, so a buffering notice is scheduled
        // here and cancelled by onPrepared. ExoPlayer on-demand sources start the once-per-second
        // buffer poll instead.
        if (playerType == 1) {
            handler.removeMessages(MSG_START_BUFFERING);
            handler.sendEmptyMessageDelayed(MSG_START_BUFFERING, updateInterval);
        } else if (!isLive) {
            handler.sendEmptyMessageDelayed(MSG_BUFFER_UPDATE, 1000);
        }
    }

    /**
     * Messages are cancelled and the cache is released before the guard, so even a player that
     * never had a source frees its cache directory.
     */
    public void release() {
        if (debug) {
            Log.d(TAG, "release");
        }
        handler.removeCallbacksAndMessages(null);
        cache.release();
        if (mediaSource == null || state == STATE_RELEASED) {
            return;
        }
        setWakeLockHeld(false);
        if (playerType == 1) {
            mediaPlayer.release();
        } else {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
        }
        state = STATE_RELEASED;
        preparing = false;
        startRequested = false;
        buffering = false;
        seeking = false;

        for (PlayerListener l : listeners) {
            l.onRelease();
        }
    }

    /**
     * Returns the player to IDLE for reuse; pending messages are dropped even when the guard
     * returns early, and mediaSource stays set until a new source replaces it.
     */
    public void reset() {
        if (debug) {
            Log.d(TAG, "reset");
        }
        handler.removeCallbacksAndMessages(null);
        if (mediaSource == null || state == STATE_IDLE) {
            return;
        }
        setWakeLockHeld(false);
        if (playerType == 1) {
            mediaPlayer.reset();
            // MediaPlayer reports no IDLE of its own, so one is passed on as ExoPlayer's stop
            // does; otherwise the next source's READY would repeat the old one and be dropped.
            playerListener.onPlayerStateChanged(false, Player.STATE_IDLE);
        } else {
            exoPlayer.setPlayWhenReady(false);
            // stop(true) resets ExoPlayer, which then reports IDLE itself and keeps
            // lastPlaybackState in step.
            exoPlayer.stop(true);
        }
        state = STATE_IDLE;
        preparing = false;
        prepared = false;
        startRequested = false;
        buffering = false;
        seeking = false;
        seekPosition = 0;
        lastPosition = 0;

        for (PlayerListener l : listeners) {
            l.onReset();
        }
    }

    /**
     * Seeks less than one second from the current position are ignored; see seekInternal.
     */
    public void seekTo(int milliSeconds) {
        seekInternal(milliSeconds, false);
    }

    /**
     * Always uses ExoPlayer.
     */
    public void setDataSource(String url) {
        setDataSourceWithType(url, 0);
    }

    public void setDataSourceWithType(String url, int type) {
        // Only type 1 selects MediaPlayer; every other value uses ExoPlayer. The type is recorded
        // after reset() runs, so reset() stops the engine that played the previous source.
        if (debug) {
            Log.d(TAG, "setDataSource " + url);
        }
        reset();
        playerType = type;

        // Live detection and the ExoPlayer source are built for both engine types, so ExoPlayer
        // can take over if MediaPlayer setup fails.
        isLive = PlayerUtils.isLiveStream(url);
        mediaSource = createMediaSource(url);
        state = STATE_SOURCE_SET;
        prepared = false;

        // Only IOException is caught; a failure switches this source to ExoPlayer before listeners
        // hear onSourceSet, while other exceptions reach the caller with state already SOURCE_SET.
        if (playerType == 1) {
            try {
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
                playerType = 0;
            }
        }

        for (PlayerListener l : listeners) {
            l.onSourceSet();
        }
    }

    /**
     * The speed is always stored in ExoPlayer with pitch 1; MediaPlayer receives it only on API 23
     * and later.
     */
    public void setPlaybackSpeed(float speed) {
        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, 1f));
        if (playerType == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams params = new PlaybackParams();
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            }
        }
    }

    /**
     * Only ExoPlayer receives the surface.
     */
    public void setSurface(Surface surface) {
        exoPlayer.setVideoSurface(surface);
    }

    /**
     * Both engines get the volume, so switching engines keeps the level.
     */
    public void setVolume(float volume) {
        exoPlayer.setVolume(volume);
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Plays at once when prepared; otherwise it sets startRequested and prepares, and the READY
     * handler or the deferred seek calls start() again.
     */
    public void start() {
        if (debug) {
            Log.d(TAG, "start");
        }
        // A start already waiting on preparation is not repeated.
        if (mediaSource == null || state == STATE_STARTED || startRequested) {
            return;
        }
        setWakeLockHeld(true);
        // Replays from 0 after completion, or when ExoPlayer's position has reached its duration.
        // For a 60,000 ms item finished at 60,000, prepare() runs, the forced seek to 0 moves the
        // state from COMPLETED to PAUSED, and because prepared stays true, playback begins
        // immediately. The position check reads ExoPlayer in either mode.
        if (state == STATE_COMPLETED || (exoPlayer.getDuration() > 0 && exoPlayer.getCurrentPosition() >= exoPlayer.getDuration())) {
            prepare();
            seekInternal(0, true);
        }
        if (prepared) {
            if (playerType == 1) {
                mediaPlayer.start();
            } else {
                exoPlayer.setPlayWhenReady(true);
            }
            state = STATE_STARTED;

            // Starts the one-second progress tick chain.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
            startRequested = false;

            for (PlayerListener l : listeners) {
                l.onStart();
            }
            notifyProgress();
        } else {
            startRequested = true;
            // While preparation is underway, listeners are only told again that it is preparing;
            // otherwise preparation starts here.
            if (preparing) {
                for (PlayerListener l : listeners) {
                    l.onPreparing();
                }
            } else {
                prepare();
            }
        }
    }

    /**
     * Pending messages are cleared before the guard, so even an ignored stop cancels ticks and
     * deferred seeks.
     */
    public void stop() {
        if (debug) {
            Log.d(TAG, "stop");
        }
        handler.removeCallbacksAndMessages(null);
        // Stopped, completed, errored and released players return here.
        if (mediaSource == null || state >= STATE_STOPPED) {
            return;
        }

        seekPosition = 0;
        setWakeLockHeld(false);
        state = STATE_STOPPED;
        preparing = false;
        startRequested = false;
        buffering = false;
        seeking = false;
        if (playerType == 1) {
            mediaPlayer.stop();
        } else {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop(true);
        }

        for (PlayerListener l : listeners) {
            l.onStop();
        }
    }

    /**
     * Sends a non-seeking progress notice only after a move of at least 1000 ms. With the last
     * notice at 5000, a position of 5800 sends nothing, while 6000 sends and stores 6000.
     */
    private void notifyProgress() {
        int currentPosition = getCurrentPosition();
        if (Math.abs(currentPosition - lastPosition) >= 1000) {
            for (PlayerListener l : listeners) {
                l.onProgress(currentPosition, false);
            }
            lastPosition = currentPosition;
        }
    }

    /**
     * Chooses a reader from the URI. Local files, with /android_asset/ paths read as assets, and
     * the asset, content, rtmp, data and rawresource schemes get dedicated readers. Every other
     * URI, including http and https, goes through OkHttpDataSource, wrapped in the disk cache when
     * useCache is set.
     */
    private DataSource createDataSource(Uri uri) {
        String scheme = uri.getScheme();
        if (Util.isLocalFileUri(uri)) {
            return uri.getPath().startsWith("/android_asset/") ? new AssetDataSource(context) : new FileDataSource();
        } else if ("asset".equals(scheme)) {
            return new AssetDataSource(context);
        } else if ("content".equals(scheme)) {
            return new ContentDataSource(context);
        } else if ("rtmp".equals(scheme)) {
            return new RtmpDataSource();
        } else if ("data".equals(scheme)) {
            return new DataSchemeDataSource();
        } else if ("rawresource".equals(scheme)) {
            return new RawResourceDataSource(context);
        }

        if (!useCache) {
            return new OkHttpDataSource(httpClient, tag);
        } else {
            DataSource dataSource = new OkHttpDataSource(httpClient, tag);
            FileDataSource fileSource = new FileDataSource();
            // Cached data is written in fragments of at most 5 MiB (5,242,880 bytes).
            CacheDataSink dataSink = new CacheDataSink(cache, 5L * 1024 * 1024);
            // The upstream is the OkHttp source, cached reads use FileDataSource, and
            // cacheKeyFactory keys entries by the URL without its query.
            return new CacheDataSource(cache, dataSource, fileSource, dataSink,
                    0, null, cacheKeyFactory);
        }
    }

    /**
     * Builds the ExoPlayer source even when MediaPlayer will play. The content type is inferred
     * from the URL without its query, so a.m3u8?token=1 is recognised as HLS.
     */
    private MediaSource createMediaSource(String url) {
        Uri uri = Uri.parse(url);
        DataSource dataSource = createDataSource(uri);
        DataSourceFactory dataSourceFactory = new DataSourceFactory(dataSource);
        @C.ContentType int type = Util.inferContentType(stripQuery(url));
        MediaSourceFactory mediaSourceFactory;
        switch (type) {
            case C.TYPE_DASH:
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
                mediaSourceFactory = new DashMediaSource.Factory(dashChunkSourceFactory, dataSourceFactory)
                .setLoadErrorHandlingPolicy(errorPolicy);
                break;

            case C.TYPE_SS:
                DefaultSsChunkSource.Factory chunkSourceFactory = new DefaultSsChunkSource.Factory(dataSourceFactory);
                mediaSourceFactory = new SsMediaSource.Factory(chunkSourceFactory, dataSourceFactory)
                .setLoadErrorHandlingPolicy(errorPolicy);
                break;

            case C.TYPE_HLS:
                mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(errorPolicy);
                break;

            // TYPE_OTHER and any unlisted value both build a progressive source with the custom
            // extractors factory and TS extractor flag 1.
            case C.TYPE_OTHER:
                PlayerExtractorsFactory extractorsFactory = new PlayerExtractorsFactory();
                extractorsFactory.setTsExtractorFlags(1);
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setLoadErrorHandlingPolicy(errorPolicy);
                break;

            default:
                extractorsFactory = new PlayerExtractorsFactory();
                extractorsFactory.setTsExtractorFlags(1);
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setLoadErrorHandlingPolicy(errorPolicy);
                break;
        }
        return mediaSourceFactory.createMediaSource(uri);
    }

    /**
     * Delegates retries to retryPolicy. The minimum count comes from its field, and a delay is
     * returned only when shouldRetry agrees; C.TIME_UNSET tells ExoPlayer not to retry, so the
     * error propagates to onPlayerError.
     */
    private LoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy() {
        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            return retryPolicy.minimumRetryCount;
        }


        @Override
        public long getRetryDelayMsFor(
                int dataType, long loadDurationMs, IOException exception, int errorCount) {
            if (retryPolicy.shouldRetry(exception, errorCount)) {
                return retryPolicy.getRetryDelayMs(exception, errorCount);
            }
            return C.TIME_UNSET;
        }
    };

    /**
     * Shared end-of-media path for ExoPlayer ENDED, MediaPlayer completion and seeks at or past
     * the duration. It cancels every pending message, pauses the engine rather than stopping it,
     * and clears transient flags. prepared stays true, and the state moves to COMPLETED, so
     * start() replays from 0.
     */
    private void handleCompletion() {
        if (debug) {
            Log.d(TAG, "doComplete");
        }
        handler.removeCallbacksAndMessages(null);

        setWakeLockHeld(false);
        if (playerType == 1) {
            mediaPlayer.pause();
        } else {
            exoPlayer.setPlayWhenReady(false);
        }

        preparing = false;
        startRequested = false;
        seeking = false;
        seekPosition = 0;
        if (buffering) {
            buffering = false;
            for (PlayerListener l : listeners) {
                l.onBufferingEnd();
            }
        }

        state = STATE_COMPLETED;
        for (PlayerListener l : listeners) {
            l.onCompletion();
        }
    }

    /**
     * Walks the source exception's entire cause chain, so a BehindLiveWindowException wrapped at
     * any depth is found; non-source errors return false immediately.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }

        return false;
    }

    /**
     * Unforced seeks within one second of the current position are dropped. Before preparation the
     * target is only stored and reported, to be replayed by MSG_SEEK_COMPLETED after READY.
     */
    private void seekInternal(int milliSeconds, boolean force) {
        if (debug) {
            Log.d(TAG, "seekTo=" + milliSeconds + " getCurrentPosition()=" + getCurrentPosition());
        }
        if (!force) {
            // At 10,000 ms, seekTo(10,800) is ignored, while seekTo(11,000) proceeds.
            if (Math.abs(milliSeconds - getCurrentPosition()) < 1000) {
                return;
            }
        }
        if (!prepared) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            seeking = true;
            seekPosition = milliSeconds;
            for (PlayerListener l : listeners) {
                l.onProgress(milliSeconds, true);
            }
            lastPosition = milliSeconds;
            return;
        }

        // A negative, unknown duration leaves the seek undone, with no notice.
        long duration = playerType == 1 ? mediaPlayer.getDuration() : exoPlayer.getDuration();
        if (duration < 0) {
            return;
        }

        // ExoPlayer's tick stops here, and onSeekProcessed restarts it one second later while
        // playing; MediaPlayer keeps ticking through its seek.
        if (playerType == 0) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        // Seeking to or past the end completes playback: seekTo(60,000) on a 60,000 ms item
        // reports progress 60,000 and runs handleCompletion.
        if (milliSeconds >= duration) {
            for (PlayerListener l : listeners) {
                l.onProgress(milliSeconds, true);
            }
            handleCompletion();
            return;
        }

        // Seeking back from a finished item leaves it paused, so start() resumes from the new
        // position instead of restarting at 0.
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        if(playerType == 1) {
            mediaPlayer.seekTo(milliSeconds);
        } else {
            // Only ExoPlayer marks seeking, cleared again by onSeekProcessed; for MediaPlayer
            // getCurrentPosition reads the engine directly.
            seeking = true;
            exoPlayer.seekTo(milliSeconds);
        }
        seekPosition = milliSeconds;
        if (lastPosition != milliSeconds) {
            for (PlayerListener l : listeners) {
                l.onProgress(milliSeconds, true);
            }
            lastPosition = milliSeconds;
        }
    }

    /**
     * Checks isHeld on both paths, so repeated calls never acquire twice or release a lock that is
     * not held.
     */
    private void setWakeLockHeld(boolean held) {
        if (held && !wakeLock.isHeld()) {
            wakeLock.acquire();
        } else if (!held && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private static String stripQuery(String url) {
        int index = url.indexOf("?");
        if (index > 0) {
            return url.substring(0, index);
        }
        return url;
    }
}
