/*
 * Implements IPlayer on ExoPlayer. Each control call posts its player work to the main thread and
 * returns at once, while getDuration and getOffset block the caller on a CountDownLatch until a
 * main-thread task has stored the value in a volatile field. The sourceReady flag, set by either
 * setSource, gates play, resume, pause and stop, and player events clear it again. When the SDK
 * reports the player disabled, methods return a success value or zero without touching ExoPlayer.
 * Each setSource returns a new id from a counter shared by all instances.
 */
package com.ximalaya.xiaoya;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.ximalaya.xiaoya.player.IPlayer;
import com.ximalaya.xiaoya.support.MainThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DefaultPlayer implements IPlayer {

    /**
     * Numbers instances for the tag; sourceCounter is likewise static, so source ids increase
     * across every player.
     */
    private static int instanceCounter = 1;
    private static int sourceCounter = 1;
    private final ExoPlayer player;
    private long observer;
    /**
     * Set as soon as a source is requested, without waiting for preparation. It is cleared on
     * error, on stop, at the end of playback, or on a pause while the player is not set to play. While it is false, play,
     * resume, pause and stop return false.
     */
    private boolean sourceReady = false;
    /**
     * Written on the main thread and read by the caller after its latch releases, hence volatile;
     * each latch is replaced per request.
     */
    private volatile long curOffset = 0;
    private CountDownLatch offsetLatch = new CountDownLatch(1);
    private volatile long duration = 0;
    private CountDownLatch durationLatch = new CountDownLatch(1);
    private int sourceId;
    private String tag;

    public DefaultPlayer() {
        tag = "DefaultPlayer\u00a0java层" + instanceCounter++;
        player = ExoPlayerFactory.newSimpleInstance(XiaoyaSDK.getInstance().getContext());
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // At the end of playback the player is reset and the source dropped, so play or
                // resume then returns false until a new setSource.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    player.stop(true);
                    sourceReady = false;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // An error resets the player the same way, discarding the prepared source.
                player.stop(true);
                sourceReady = false;
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    private static DataSource createDataSource(long offset) {
        return new StreamDataSource(offset);
    }

    @Override
    public int setSource(long offset, boolean loop) {
        sourceId = sourceCounter++;
        // The id is consumed even when the player is disabled, so ids keep increasing across
        // calls.
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return sourceId;
        }
        MainThread.runOnMainThread(() -> prepareMedia(offset, loop));
        // Set on the caller thread right after posting the prepare, so a play posted next runs
        // after it on the main thread.
        sourceReady = true;
        return sourceId;
    }

    @Override
    public int setSource(String path, int offset) {
        new StringBuilder().append(path).append(",offset:").append(offset);
        sourceId = sourceCounter++;
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return sourceId;
        }
        MainThread.runOnMainThread(() -> prepareUrl(path, offset));
        sourceReady = true;
        return sourceId;
    }

    private void loadDuration() {
        // 默认获取到的duration单位为毫秒, 此处转为秒
        long durationMs = this.player.getDuration();
        // ExoPlayer reports milliseconds, or C.TIME_UNSET while the length is unknown; e.g. 125900
        // ms becomes 125 s, and unknown becomes 0.
        duration = durationMs == C.TIME_UNSET ? 0 : durationMs / 1000;
        new StringBuilder("getDuration: ").append(duration);
        durationLatch.countDown();
    }

    @Override
    public long getDuration() {
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return 0;
        }
        // A fresh latch per call keeps a count-down from an earlier call from releasing this wait.
        durationLatch = new CountDownLatch(1);
        MainThread.runOnMainThread(this::loadDuration);
        try {
            new StringBuilder("子线程 等待中 getDuration = ").append(duration);
            // Waits up to 1000 seconds; on interrupt or timeout the last stored duration is
            // returned.
            durationLatch.await(1000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public boolean seekPosition(int offset) {

        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return true;
        }

        // The offset is relative and in seconds: at 30000 ms, an offset of -10 seeks to 20000 ms;
        // offset * 1000 is computed in int.
        MainThread.runOnMainThread(() -> seekRelative(offset));
        return true;
    }

    @Override
    public void setObserver(long observer) {
        this.observer = observer;
    }

    private void resumePlayer() {
        player.setPlayWhenReady(true);
    }

    @Override
    public boolean resume() {
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return true;
        }
        if (!sourceReady) {
            return false;
        }
        MainThread.runOnMainThread(this::resumePlayer);
        return true;
    }

    private void pausePlayer() {
        player.setPlayWhenReady(false);
    }

    @Override
    public boolean pause() {
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return true;
        }
        if (!sourceReady) {
            return false;
        }
        // If playWhenReady is already false the call counts as no active playback, so the source
        // is dropped and false returned; a later play or resume then also fails until setSource.
        if (player.getPlayWhenReady()) {
            MainThread.runOnMainThread(this::pausePlayer);
        } else {
            sourceReady = false;
            return false;
        }
        return true;
    }

    private void stopPlayer() {
        player.stop(true);
        sourceReady = false;
    }

    @Override
    public boolean stop() {
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return true;
        }
        if (!sourceReady) {
            return false;
        }
        MainThread.runOnMainThread(this::stopPlayer);
        return true;
    }

    private void prepareMedia(long offset, boolean loop) {
        // The factory lambda makes a StreamDataSource for the requested offset; Uri.EMPTY is
        // passed because that source's open never looks at the URI.
        ExtractorMediaSource.Factory m = new ExtractorMediaSource.Factory(() -> createDataSource(offset));
        ExtractorMediaSource mediaSource = m.createMediaSource(Uri.EMPTY);
        player.prepare(mediaSource);
        // REPEAT_MODE_ONE replays this single source over and over.
        player.setRepeatMode(loop ?
                Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    private void prepareUrl(String url, int offset) {
        Uri uri = Uri.parse(url);
        // The second argument is the user-agent string sent with HTTP requests.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(XiaoyaSDK.getInstance().getContext(), "xiaoya demo");
        ExtractorMediaSource.Factory m = new ExtractorMediaSource.Factory(dataSourceFactory);
        ExtractorMediaSource mediaSource = m.createMediaSource(uri);
        player.prepare(mediaSource);
        // Here offset is an absolute start in seconds, converted to milliseconds; playback begins
        // only after play or resume.
        player.seekTo(offset * 1000);
    }

    private void loadOffset() {
        // 默认获取到的CurrentPosition单位为毫秒, 此处转为秒
        curOffset = this.player.getCurrentPosition() / 1000;
        new StringBuilder("getOffset: ").append(curOffset);
        offsetLatch.countDown();
    }

    @Override
    public long getOffset() {
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return 0;
        }
        // Same latch handshake as getDuration, with the same 1000-second bound.
        offsetLatch = new CountDownLatch(1);
        MainThread.runOnMainThread(this::loadOffset);
        try {
            new StringBuilder("子线程 等待中 mCurOffset = ").append(curOffset);
            offsetLatch.await(1000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return curOffset;
    }

    private void startPlayer() {
        player.setPlayWhenReady(true);
    }

    @Override
    public boolean play() {
        if (!XiaoyaSDK.getInstance().isPlayerEnabled()) {
            return true;
        }
        if (!sourceReady) {
            return false;
        }
        MainThread.runOnMainThread(this::startPlayer);
        return true;
    }

    private void seekRelative(int offset) {
        long p = this.player.getCurrentPosition();
        this.player.seekTo(p + (offset * 1000));
    }
}
