/*
 * Supplies TTS audio streams from the local disk cache or from the remote service, as the
 * constructor's flag decides. With the cache off, every request goes straight to RemoteTtsRepo and
 * nothing is stored. With it on, DiskCacheRepo is tried first; on a miss the remote fetch is
 * wrapped in CacheWritingCallback. That callback buffers the whole download, hands one copy to the
 * caller and writes another copy to TtsDiskCache under the key from CacheKeyBuilder.
 */
package com.ximalaya.xiaoya.internal.business.tts.cache;

import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.DelegatingCallback;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 本地缓存({@link DiskCacheRepo})优先，如果缓存失败或未命中，则去获取{@link RemoteTtsRepo}.
 */
public final class CachedTtsRepo implements TtsRepo {
    /**
     * Fixed for the object's life; TtsSdkImpl creates a new repo per request with the caller's
     * choice.
     */
    private boolean useCache;
    private TtsRepo diskCache;
    TtsRepo remoteRepo;

    public CachedTtsRepo(boolean useCache) {
        this.diskCache = new DiskCacheRepo();
        this.remoteRepo = new RemoteTtsRepo();
        this.useCache = useCache;
    }


    @Override
    public void fetch(final Map<String, String> params, final BaseCallback<InputStream> callback) {
        if (!useCache) {
            XiaoyaLog.info("CachedTtsRepo", "useCache == false, 从云端下载tts");
            remoteRepo.fetch(params, callback);
            return;
        }
        XiaoyaLog.info("CachedTtsRepo", "useCache == true, 从本地缓存查找...... key = " + CacheKeyBuilder.buildKey(params));
        // Any failure from the disk repo, not only a miss, falls through to the network.
        diskCache.fetch(params, new BaseCallback<InputStream>() {
            @Override
            public void onSuccess(InputStream data) {
                XiaoyaLog.info("CachedTtsRepo", "useCache == true && cache hit, 从本地缓存获取tts");
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                XiaoyaLog.info("CachedTtsRepo", "useCache == true && cache miss, 从云端下载tts");
                // Only network results are written to the cache; a disk hit is passed through
                // unchanged.
                remoteRepo.fetch(params, new CacheWritingCallback(params, callback));
            }
        });
    }

    /**
     * 从远端拉取tts音频，并保存到本地缓存. 同时将原始的callback代理出来.
     */
    static final class CacheWritingCallback extends DelegatingCallback<InputStream> {
        private Map<String, String> params;

        CacheWritingCallback(Map<String, String> params, BaseCallback<InputStream> callback) {
            super(callback);
            this.params = params;
        }

        /**
         * Drains the stream fully into memory and always closes it; returns null if reading fails,
         * for example when a connection drops part-way through.
         */
        private static ByteArrayOutputStream readAll(InputStream in) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                byte[] bytes = new byte[1024];
                while (true) {
                    int n;
                    n = in.read(bytes);
                    if (n < 0) {
                        break;
                    }
                    outputStream.write(bytes, 0, n);
                }

                outputStream.flush();
                return outputStream;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onSuccess(InputStream data) {
            // The network stream can be read only once, so it is buffered to give the caller and
            // the cache separate copies.
            ByteArrayOutputStream outputStream = CacheWritingCallback.readAll(data);
            if (outputStream == null) {
                // Reported as a failure with code -1, so the caller never gets partial audio.
                onFail(-1, "clone tts data failed");
                return;
            }
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            // The caller receives its copy before the disk write, so the cache write does not
            // delay the hand-off.
            super.onSuccess(inputStream);
            XiaoyaLog.info("CachedCallbackProxy", "useCache == true && cache miss, 从云端下载tts, 成功后缓存tts");
            ByteArrayInputStream cacheInputStream = new ByteArrayInputStream(outputStream.toByteArray());
            String key = CacheKeyBuilder.buildKey(params);
            TtsDiskCache.getInstance().put(key, cacheInputStream);
        }
    }

}
