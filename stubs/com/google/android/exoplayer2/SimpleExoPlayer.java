/*
 * Stand-in for ExoPlayer 2.11's SimpleExoPlayer: plays through android.media.MediaPlayer and reports
 * state changes, seeks and errors to Player.EventListener on the player's Looper. A source with an
 * empty Uri (or a "data:" Uri) is read through its DataSource (needs API 23).
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Callbacks arrive on the calling thread's Looper, or the main Looper if it has none. */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context, Util.getLooper());
        }
    }

    private static final String TAG = "SimpleExoPlayer";
    private static final PlaybackParameters DEFAULT_PARAMETERS = new PlaybackParameters(1f, 1f);

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!released && mediaPlayer == null && mediaSource != null) {
                openMediaPlayer();
            }
        }
    };

    private MediaPlayer mediaPlayer;
    private BaseMediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean stalled;
    private boolean released;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = DEFAULT_PARAMETERS;
    private PlaybackParameters appliedParameters = DEFAULT_PARAMETERS;
    private int wakeMode = C.WAKE_MODE_NONE;
    private Surface surface;
    private boolean ownsSurface;
    private TextureView textureView;
    /** Target of a seek not yet completed (reported as the position meanwhile), or TIME_UNSET. */
    private long pendingSeekMs = C.TIME_UNSET;
    /** Position while there is no prepared MediaPlayer. */
    private long lastPositionMs;
    private int bufferedPercent = -1;
    private int errorCount;
    private long loadStartMs;

    SimpleExoPlayer(Context context, Looper looper) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.handler = new Handler(looper);
    }

    // ---- listeners ----

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.addIfAbsent(listener);
    }

    // ---- preparation ----

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /** With resetPosition false, playback resumes at the current position. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        long startMs = resetPosition ? 0 : Math.max(0, positionInternal());
        handler.removeCallbacks(retryRunnable);
        releaseMediaPlayer();
        this.mediaSource = mediaSource instanceof BaseMediaSource ? (BaseMediaSource) mediaSource : null;
        lastPositionMs = startMs;
        pendingSeekMs = startMs > 0 ? startMs : C.TIME_UNSET;
        errorCount = 0;
        openMediaPlayer();
    }

    private void openMediaPlayer() {
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        prepared = false;
        stalled = false;
        bufferedPercent = -1;
        appliedParameters = DEFAULT_PARAMETERS;
        setState(STATE_BUFFERING);
        mp.setOnPreparedListener(m -> post(() -> onPrepared(mp)));
        mp.setOnCompletionListener(m -> post(() -> onCompleted(mp)));
        mp.setOnSeekCompleteListener(m -> post(() -> onSeekComplete(mp)));
        mp.setOnBufferingUpdateListener((m, percent) -> post(() -> {
            if (mp == mediaPlayer) {
                bufferedPercent = percent;
            }
        }));
        mp.setOnInfoListener((m, what, extra) -> {
            post(() -> onInfo(mp, what));
            return false;
        });
        mp.setOnVideoSizeChangedListener((m, width, height) -> post(() -> {
            if (mp == mediaPlayer) {
                for (VideoListener l : videoListeners) {
                    // Rotation is always passed as 0 and the pixel aspect ratio as 1, whereas
                    // ExoPlayer passes the values of the decoded video format.
                    l.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        }));
        mp.setOnErrorListener((m, what, extra) -> {
            post(() -> handleError(mp, toException(what, extra)));
            return true;
        });
        try {
            setDataSource(mp, mediaSource);
            mp.setLooping(repeatMode != REPEAT_MODE_OFF);
            mp.setVolume(volume, volume);
            if (surface != null) {
                mp.setSurface(surface);
            }
            applyWakeMode(mp);
            loadStartMs = SystemClock.elapsedRealtime();
            mp.prepareAsync();
        } catch (IOException e) {
            handler.post(() -> handleError(mp, e));
        } catch (RuntimeException e) {
            handler.post(() -> handleError(mp, new IOException(e)));
        }
    }

    private void setDataSource(MediaPlayer mp, BaseMediaSource source) throws IOException {
        if (source == null || source.uri == null) {
            throw new IOException("Unsupported media source");
        }
        Uri uri = source.uri;
        String scheme = uri.getScheme();
        String path = uri.getPath();
        // Only empty and data: URIs are read through the source's DataSourceFactory; MediaPlayer
        // opens every other URI itself, so a custom factory, for example one that adds request
        // headers or a cache, has no effect here, unlike ExoPlayer, which loads all media through
        // it.
        if (uri.toString().isEmpty() || "data".equals(scheme)) {
            if (Build.VERSION.SDK_INT < 23 || source.dataSourceFactory == null) {
                throw new IOException("Cannot read " + uri + " through a DataSource");
            }
            mp.setDataSource(new DataSourceBridge(source.dataSourceFactory.createDataSource(), uri));
        } else if ("rawresource".equals(scheme)) {
            int id;
            try {
                id = Integer.parseInt(uri.getLastPathSegment());
            } catch (NumberFormatException | NullPointerException e) {
                throw new IOException("Resource identifier must be an integer: " + uri);
            }
            setDataSource(mp, context.getResources().openRawResourceFd(id), uri);
        } else if ("asset".equals(scheme)
                || (Util.isLocalFileUri(uri) && path != null && path.startsWith("/android_asset/"))) {
            String assetPath = path.startsWith("/android_asset/") ? path.substring(15)
                    : path.startsWith("/") ? path.substring(1) : path;
            setDataSource(mp, context.getAssets().openFd(assetPath), uri);
        } else if (Util.isLocalFileUri(uri)) {
            if (path == null || !new File(path).exists()) {
                throw new FileDataSource.FileDataSourceException(new FileNotFoundException(String.valueOf(path)));
            }
            mp.setDataSource(path);
        } else {
            mp.setDataSource(context, uri);
        }
    }

    private static void setDataSource(MediaPlayer mp, AssetFileDescriptor afd, Uri uri) throws IOException {
        if (afd == null) {
            throw new IOException("Cannot open " + uri + " (compressed?)");
        }
        try {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
    }

    private void applyWakeMode(MediaPlayer mp) {
        if (wakeMode != C.WAKE_MODE_NONE) {
            try {
                // LOCAL and NETWORK both take only a partial wake lock, while ExoPlayer's
                // WAKE_MODE_NETWORK also holds a Wi-Fi lock during playback.
                mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            } catch (RuntimeException e) {
                Log.w(TAG, "Cannot set wake mode", e);
            }
        }
    }

    // ---- MediaPlayer events ----

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        errorCount = 0;
        if (pendingSeekMs != C.TIME_UNSET) {
            mp.seekTo((int) pendingSeekMs);
        }
        setState(STATE_READY);
        if (playWhenReady && mp == mediaPlayer) {
            startPlayback(mp);
        }
    }

    private void onCompleted(MediaPlayer mp) {
        if (mp != mediaPlayer || !prepared) {
            return;
        }
        long duration = getDuration();
        lastPositionMs = duration != C.TIME_UNSET ? duration : positionInternal();
        setState(STATE_ENDED);
    }

    private void onSeekComplete(MediaPlayer mp) {
        if (mp != mediaPlayer || !prepared) {
            return;
        }
        pendingSeekMs = C.TIME_UNSET;
        for (Player.EventListener l : listeners) {
            l.onSeekProcessed();
        }
        if (mp != mediaPlayer) {
            return;
        }
        if (playbackState == STATE_BUFFERING && !stalled) {
            setState(STATE_READY);
        }
        if (mp == mediaPlayer && playWhenReady && playbackState == STATE_READY && !mp.isPlaying()) {
            startPlayback(mp);
        }
    }

    private void onInfo(MediaPlayer mp, int what) {
        if (mp != mediaPlayer) {
            return;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stalled = true;
            if (playbackState == STATE_READY) {
                setState(STATE_BUFFERING);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            stalled = false;
            if (prepared && playbackState == STATE_BUFFERING && pendingSeekMs == C.TIME_UNSET) {
                setState(STATE_READY);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            for (VideoListener l : videoListeners) {
                l.onRenderedFirstFrame();
            }
        }
    }

    /**
     * ExoPlayer raises source errors from its own loaders and extractors; here they are rebuilt
     * from MediaPlayer's extra code. Only unsupported or malformed media becomes
     * UnrecognizedInputFormatException, a timeout becomes SocketTimeoutException, and anything
     * else becomes a plain IOException with both codes in its message.
     */
    private IOException toException(int what, int extra) {
        String message = "MediaPlayer error what=" + what + " extra=" + extra;
        if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            return new UnrecognizedInputFormatException(message, mediaSource != null ? mediaSource.uri : null);
        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            return new SocketTimeoutException(message);
        }
        return new IOException(message);
    }

    /** Retries as the source's LoadErrorHandlingPolicy allows, otherwise reports the error and goes IDLE. */
    private void handleError(MediaPlayer mp, IOException e) {
        if (mp != mediaPlayer || released) {
            return;
        }
        long position = positionInternal();
        releaseMediaPlayer();
        lastPositionMs = position;
        pendingSeekMs = position > 0 ? position : C.TIME_UNSET;
        errorCount++;
        LoadErrorHandlingPolicy policy = mediaSource != null ? mediaSource.loadErrorHandlingPolicy : null;
        if (policy != null) {
            long delayMs = policy.getRetryDelayMsFor(C.DATA_TYPE_MEDIA,
                    SystemClock.elapsedRealtime() - loadStartMs, e, errorCount);
            if (delayMs != C.TIME_UNSET && errorCount <= policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA)) {
                Log.w(TAG, "Load error " + errorCount + ", retrying in " + delayMs + " ms", e);
                handler.postDelayed(retryRunnable, Math.max(0, delayMs));
                setState(STATE_BUFFERING);
                return;
            }
        }
        pendingSeekMs = C.TIME_UNSET;
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (Player.EventListener l : listeners) {
            l.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    // ---- controls ----

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        MediaPlayer mp = mediaPlayer;
        if (mp != null && prepared && (playbackState == STATE_READY || playbackState == STATE_BUFFERING)) {
            if (playWhenReady) {
                startPlayback(mp);
            } else {
                try {
                    mp.pause();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "pause failed", e);
                }
            }
        }
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    private void startPlayback(MediaPlayer mp) {
        try {
            // On API 23+ setPlaybackParams on a prepared player also starts it.
            if (Build.VERSION.SDK_INT >= 23 && !playbackParameters.equals(appliedParameters)) {
                applyParameters(mp);
            }
            mp.start();
        } catch (RuntimeException e) {
            Log.w(TAG, "start failed", e);
        }
    }

    private void applyParameters(MediaPlayer mp) {
        PlaybackParams params = new PlaybackParams()
                .setSpeed(playbackParameters.speed)
                .setPitch(playbackParameters.pitch);
        mp.setPlaybackParams(params);
        appliedParameters = playbackParameters;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
        for (Player.EventListener l : listeners) {
            l.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        positionMs = Math.max(0, positionMs);
        pendingSeekMs = positionMs;
        MediaPlayer mp = mediaPlayer;
        if (mp != null && prepared) {
            if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
                setState(STATE_BUFFERING);
            }
            try {
                // MediaPlayer takes an int of milliseconds, so a target past Integer.MAX_VALUE ms
                // (about 24.8 days) is cut to that value. Its one-argument seekTo goes to the
                // previous sync frame, not to the exact position ExoPlayer seeks to by default.
                mp.seekTo((int) Math.min(positionMs, Integer.MAX_VALUE));
            } catch (IllegalStateException e) {
                Log.w(TAG, "seek failed", e);
            }
        } else if (mp == null) {
            // Idle: the position is used by the next prepare(source, false, false).
            lastPositionMs = positionMs;
            handler.post(() -> {
                for (Player.EventListener l : listeners) {
                    l.onSeekProcessed();
                }
            });
        }
        // While preparing, the seek is applied once prepared.
    }

    public void seekToDefaultPosition() {
        if (prepared && getDuration() != C.TIME_UNSET) {
            seekTo(0);
        } else {
            pendingSeekMs = C.TIME_UNSET;
            lastPositionMs = 0;
        }
    }

    @Override
    public void stop(boolean reset) {
        if (released) {
            return;
        }
        handler.removeCallbacks(retryRunnable);
        long position = positionInternal();
        releaseMediaPlayer();
        pendingSeekMs = C.TIME_UNSET;
        if (reset) {
            mediaSource = null;
            lastPositionMs = 0;
        } else {
            lastPositionMs = position;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        setSurfaceInternal(null, false);
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void releaseMediaPlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        stalled = false;
        if (mp != null) {
            try {
                mp.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "release failed", e);
            }
        }
    }

    // ---- queries ----

    @Override
    public long getDuration() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null && prepared) {
            try {
                int duration = mp.getDuration();
                return duration > 0 ? duration : C.TIME_UNSET;
            } catch (IllegalStateException e) {
                return C.TIME_UNSET;
            }
        }
        return C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return positionInternal();
    }

    private long positionInternal() {
        if (pendingSeekMs != C.TIME_UNSET) {
            return pendingSeekMs;
        }
        MediaPlayer mp = mediaPlayer;
        if (mp != null && prepared) {
            try {
                return mp.getCurrentPosition();
            } catch (IllegalStateException e) {
                return lastPositionMs;
            }
        }
        return lastPositionMs;
    }

    public long getBufferedPosition() {
        long position = getCurrentPosition();
        long duration = getDuration();
        if (!prepared || duration == C.TIME_UNSET) {
            return position;
        }
        if (bufferedPercent < 0) {
            // MediaPlayer reports buffering only for network streams; local media is all there.
            String scheme = mediaSource != null && mediaSource.uri != null ? mediaSource.uri.getScheme() : null;
            boolean network = "http".equals(scheme) || "https".equals(scheme);
            return network ? position : duration;
        }
        // ExoPlayer reports how far media has actually loaded; here the value is estimated from
        // MediaPlayer's buffering percentage of the duration. For example, 30 percent of 200000 ms
        // gives 60000 ms, or the current position if that is later. Media that sends no buffering
        // updates counts as fully buffered unless its URI is http or https.
        return Math.max(position, duration * bufferedPercent / 100);
    }

    // ---- volume, speed, wake mode ----

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        if (parameters == null) {
            parameters = DEFAULT_PARAMETERS;
        }
        if (parameters.equals(playbackParameters)) {
            return;
        }
        playbackParameters = parameters;
        MediaPlayer mp = mediaPlayer;
        // While paused it is applied on the next start, since setting it would start playback.
        if (mp != null && prepared && Build.VERSION.SDK_INT >= 23 && mp.isPlaying()) {
            try {
                applyParameters(mp);
            } catch (RuntimeException e) {
                Log.w(TAG, "setPlaybackParams failed", e);
            }
        }
        for (Player.EventListener l : listeners) {
            l.onPlaybackParametersChanged(parameters);
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /** With C.WAKE_MODE_LOCAL or C.WAKE_MODE_NETWORK a partial wake lock is held while playing. */
    public void setWakeMode(int wakeMode) {
        this.wakeMode = wakeMode;
        if (mediaPlayer != null) {
            applyWakeMode(mediaPlayer);
        }
    }

    // ---- video output ----

    public void setVideoSurface(Surface surface) {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        setSurfaceInternal(surface, false);
    }

    public void setVideoTextureView(TextureView textureView) {
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
        }
        this.textureView = textureView;
        if (textureView == null) {
            setSurfaceInternal(null, false);
            return;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurfaceInternal(new Surface(texture), true);
                notifySurfaceSize(width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                notifySurfaceSize(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                setSurfaceInternal(null, true);
                notifySurfaceSize(0, 0);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        SurfaceTexture texture = textureView.isAvailable() ? textureView.getSurfaceTexture() : null;
        setSurfaceInternal(texture != null ? new Surface(texture) : null, true);
    }

    private void setSurfaceInternal(Surface newSurface, boolean owned) {
        if (ownsSurface && surface != null && surface != newSurface) {
            surface.release();
        }
        surface = newSurface;
        ownsSurface = owned;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(newSurface);
            } catch (IllegalStateException e) {
                Log.w(TAG, "setSurface failed", e);
            }
        }
    }

    private void notifySurfaceSize(int width, int height) {
        for (VideoListener l : videoListeners) {
            l.onSurfaceSizeChanged(width, height);
        }
    }

    // ---- helpers ----

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Lets MediaPlayer read through an ExoPlayer DataSource. The source is read once, front to
     * back, and kept in memory so MediaPlayer can read any part already loaded.
     */
    private static final class DataSourceBridge extends MediaDataSource {
        private final DataSource source;
        private final Uri uri;
        private byte[] data = new byte[64 * 1024];
        private int size;
        private boolean opened;
        private boolean ended;
        private long length = C.LENGTH_UNSET;
        private volatile boolean closed;

        DataSourceBridge(DataSource source, Uri uri) {
            this.source = source;
            this.uri = uri;
        }

        private void ensureOpen() throws IOException {
            if (!opened) {
                length = source.open(new DataSpec(uri, 0, C.LENGTH_UNSET, null));
                opened = true;
            }
        }

        @Override
        public synchronized int readAt(long position, byte[] buffer, int offset, int count) throws IOException {
            if (count == 0) {
                return 0;
            }
            ensureOpen();
            while (!ended && size < position + count) {
                if (closed) {
                    return -1;
                }
                if (size == data.length) {
                    data = Arrays.copyOf(data, data.length * 2);
                }
                int read = source.read(data, size, data.length - size);
                if (read == C.RESULT_END_OF_INPUT) {
                    ended = true;
                } else if (read == 0) {
                    SystemClock.sleep(10);
                } else {
                    size += read;
                }
            }
            if (position >= size) {
                return -1;
            }
            int n = (int) Math.min(count, size - position);
            System.arraycopy(data, (int) position, buffer, offset, n);
            return n;
        }

        @Override
        public synchronized long getSize() throws IOException {
            ensureOpen();
            return ended ? size : length;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            synchronized (this) {
                if (opened) {
                    opened = false;
                    source.close();
                }
            }
        }
    }
}
