/*
 * Fetches synthesized speech audio for a text and plays it through one shared ExoPlayer, reporting
 * start, end and errors to registered listeners. fetchTts reads the TTS settings from config, asks
 * a new CachedTtsRepo for an audio stream and records the request id in pendingRequests. A result
 * whose id has since left that list counts as canceled, and its stream is closed instead of
 * delivered. playTts builds on fetchTts: it first clears every pending id so only the newest
 * request can play, then stops the player, wraps the stream in a StreamDataSource and starts
 * playback.
 */
package com.ximalaya.xiaoya.internal.business.tts;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.business.tts.cache.CachedTtsRepo;
import com.ximalaya.xiaoya.internal.business.tts.cache.TtsDiskCache;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.DelegatingCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.MainThreadCallback;
import com.ximalaya.xiaoya.internal.core.util.GlobalContext;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The single instance lives in InstanceHolder and is created when getInstance first loads that
 * holder class.
 */
final class TtsSdkImpl implements ITtsSdk  {
    /**
     * One player is shared by every request, so starting a new playback replaces whatever was
     * playing.
     */
    private SimplePlayer player = new SimplePlayer();
    /**
     * Copy-on-write lets listeners be added or removed while a player callback is iterating,
     * without a ConcurrentModificationException.
     */
    private List<PlayTtsListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Ids of fetches whose result is still wanted; removing an id is how a request is canceled.
     */
    private List<String> pendingRequests = new CopyOnWriteArrayList<>();



    private TtsSdkImpl() {
        player.exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                XiaoyaLog.info(TTS_NAME, String.format("onPlayerError(): error = %s", error.getMessage()));
                // The cause may be null, so it is logged as null rather than dereferenced.
                final Throwable err = error.getCause();
                XiaoyaLog.info(TTS_NAME, String.format("onPlayerError(): cause = %s", err == null ? null : err.getMessage()));
                for (PlayTtsListener listener : listeners) {
                    listener.onError(error);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean b, int i) {
                XiaoyaLog.info(TTS_NAME, String.format("onPlayerStateChanged(): playbackState = %d", i));
                // 3 and 4 are ExoPlayer's Player.STATE_READY and Player.STATE_ENDED; STATE_READY
                // can recur, for example after buffering, so onStart may fire more than once per
                // playback.
                if (i == 3) {
                    for (PlayTtsListener listener : listeners) {
                        listener.onStart();
                    }
                } else if (i == 4) {
                    for (PlayTtsListener listener : listeners) {
                        listener.onEnd();
                    }
                }
            }
        });
    }

    public static TtsSdkImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public final void addPlayTtsListener(PlayTtsListener playTtsListener) {
        listeners.add(playTtsListener);
    }

    /**
     * Deletes the whole disk cache, then nulls the reference so the next TtsDiskCache.getInstance
     * reopens an empty cache directory; does nothing while the cache is unavailable.
     */
    @Override
    public final void clearTtsCache() {
        TtsDiskCache ttsDiskCache = TtsDiskCache.getInstance();
        if (ttsDiskCache.isAvailable()) {
            try {
                ttsDiskCache.cache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ttsDiskCache.cache = null;
        }
    }

    @Override
    public final void fetchTts(final String text, boolean useCache, final String requestId, final BaseCallback<InputStream> callback) {
        // The id is registered before the fetch starts, so a synchronous cache hit still finds it
        // pending.
        pendingRequests.add(requestId);
        XiaoyaLog.info(TTS_NAME, String.format("fetchTts[%s] text = %s, useCache=%s", requestId, text, String.valueOf(useCache)));
        CachedTtsRepo cachedTtsRepo = new CachedTtsRepo(useCache);
        HashMap<String, String> params = new HashMap<>();
        params.put("text", text);
        // These same values feed CacheKeyBuilder, so changing volume, rate, speed or speaker in
        // config changes the cache key and misses earlier entries.
        params.put("volume", "" + IConfigSdk.Holder.getIns().getTtsVolume());
        params.put("rate", "" + IConfigSdk.Holder.getIns().getTtsPit());
        params.put("speed", "" + IConfigSdk.Holder.getIns().getTtsSpeed());
        params.put("speaker", "" + IConfigSdk.Holder.getIns().getTtsPerson());

        cachedTtsRepo.fetch(params, new DelegatingCallback<InputStream>(callback) {
            @Override
            public void onSuccess(InputStream data) {
                // A success is delivered only once, and only if the id is still pending; removing
                // it here also keeps it from leaking in the list.
                if (pendingRequests.contains(requestId)) {
                    XiaoyaLog.info(TTS_NAME, String.format("fetchTts[%s] onSuccess", requestId));
                    pendingRequests.remove(requestId);
                    super.onSuccess(data);
                } else {
                    XiaoyaLog.info(TTS_NAME, String.format("fetchTts[%s] onSuccess -> canceled", requestId));
                    // A canceled result still holds an open stream, possibly a network body, so it
                    // is closed here because no caller will read it.
                    if (data != null) {
                        try {
                            data.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                XiaoyaLog.info(TTS_NAME, String.format("fetchTts[%s] fail, errorCode=%d, errorMsg=%s", requestId, errCode, errMsg));
                // Failures reach the caller even for canceled ids, unlike successes.
                super.onFail(errCode, errMsg);
                if (pendingRequests.contains(requestId)) {
                    XiaoyaLog.info(TTS_NAME, String.format("fetchTts[%s] onSuccess", requestId));
                    pendingRequests.remove(requestId);
                }
            }
        });
    }

    /**
     * Returns a fresh UUID that the caller can later pass to stopLocalTTS(String).
     */
    @Override
    public final String playTts(final String text, boolean useCache, final BaseCallback<Void> resultCallback) {
        final String requestId = UUID.randomUUID().toString();
        XiaoyaLog.info(TTS_NAME, String.format("playTts[%s] text = %s, useCache=%s", requestId, text, String.valueOf(useCache)));
        // Clearing first means a still-running earlier fetch finds its id gone and is dropped, so
        // a quick second playTts call wins over the first.
        pendingRequests.clear();
        fetchTts(text, useCache, requestId, new MainThreadCallback<>(new BaseCallback<InputStream>() {
            @Override
            public void onSuccess(InputStream data) {
                XiaoyaLog.info(TTS_NAME, String.format("playTts[%s] start", requestId));
                // The caller is told of success when audio arrives, before playback has actually
                // started; the real start comes through onStart.
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
                // The old source is stopped and reset before the new stream is prepared, so two
                // utterances never overlap.
                player.stop();
                player.setSource(data);
                SimplePlayer simplePlayer = player;
                XiaoyaLog.info("SimplePlayer", "play");
                simplePlayer.exoPlayer.setPlayWhenReady(true);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                XiaoyaLog.info(TTS_NAME, String.format("playTts[%s] fail, errorCode=%d, errorMsg=%s", requestId, errCode, errMsg));
                if (resultCallback != null) {
                    resultCallback.onFail(errCode, errMsg);
                }
            }
        }));
        return requestId;
    }

    @Override
    public final void removePlayTtsListener(PlayTtsListener playTtsListener) {
        listeners.remove(playTtsListener);
    }

    @Override
    public final void stopLocalTTS() {
        pendingRequests.clear();
        player.stop();
    }

    /**
     * Cancels only the given id, if it is still pending, but always stops the player, even when
     * the id was already played or unknown.
     */
    @Override
    public final void stopLocalTTS(String requestId) {
        if (!TextUtils.isEmpty(requestId) && pendingRequests.contains(requestId)) {
            pendingRequests.remove(requestId);
        }
        player.stop();
    }

    /**
     * Adapts a one-shot InputStream to ExoPlayer's DataSource interface; it cannot seek, so the
     * requested position is ignored and reads always continue from the stream's current point.
     */
    public static final class StreamDataSource implements DataSource {
        private Uri uri;
        private InputStream stream;
        private int readCount = 0;

        public StreamDataSource(InputStream stream) {
            this.stream = stream;
            // An empty Uri is enough, since the bytes come from the stream, not from a location.
            this.uri = new Uri.Builder().build();
        }

        /**
         * No transfer events are reported to ExoPlayer.
         */
        @Override
        public void addTransferListener(TransferListener transferListener) {
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        /**
         * Echoes the requested length and only resets the read counter; for example, a spec with
         * position 500 still reads from wherever the stream stands.
         */
        @Override
        public long open(DataSpec dataSpec) {
            XiaoyaLog.info(TTS_NAME, "\n\n\nopen: , dataSpec.position=" + dataSpec.position + ", dataSpec.length=" + dataSpec.length);
            readCount = 0;
            return dataSpec.length;
        }

        @Override
        public int read(byte[] bytes, int offset, int readLength) throws IOException {
            int readed = stream.read(bytes, offset, readLength);
            // Logs every 100th read only: the 100th, 200th and so on.
            if (++readCount % 100 == 0) {
                XiaoyaLog.info(TTS_NAME, "read: 第" + readCount + "次." + "offset=" + offset + ", readLength=" + readLength + ", readed=" + readed);
            }
            if (readed < 0) {
                XiaoyaLog.info(TTS_NAME, "read: 结束." + "offset=" + offset + ", readLength=" + readLength + ", readed=" + readed);
                // A negative count from InputStream.read means end of data, and it is mapped to
                // -1, ExoPlayer's end-of-input result.
                return -1;
            }
            return readed;
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }

    static final class SimplePlayer {
        /**
         * Created once with the global application context and reused for every utterance.
         */
        final ExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(GlobalContext.getContext());

        private static DataSource createDataSource(InputStream stream) {
            StreamDataSource dataSource = new StreamDataSource(stream);
            return dataSource;
        }

        public final void setSource(InputStream stream) {
            XiaoyaLog.info("SimplePlayer", "setSource");
            // Each DataSource the factory creates wraps the same stream, so the audio bytes can be
            // consumed only once across them.
            DataSource.Factory dataSourceFactory = () -> createDataSource(stream);
            ExtractorMediaSource mediaSource = new ExtractorMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(Uri.EMPTY);
            // Preparing does not start sound; playTts calls setPlayWhenReady(true) afterward.
            this.exoPlayer.prepare(mediaSource);
            int repeatMode = 0;
            // 0 is Player.REPEAT_MODE_OFF, so each utterance plays once.
            this.exoPlayer.setRepeatMode(repeatMode);
        }

        public final boolean stop() {
            XiaoyaLog.info("SimplePlayer", "stop");
            // Passing true resets the player and drops the prepared source, so the next setSource
            // starts from a clean state.
            exoPlayer.stop(true);
            return true;
        }
    }

    private static final String TTS_NAME = "TtsSdkImpl";

    static final class InstanceHolder {
        public static final TtsSdkImpl INSTANCE = new TtsSdkImpl();
    }
}
