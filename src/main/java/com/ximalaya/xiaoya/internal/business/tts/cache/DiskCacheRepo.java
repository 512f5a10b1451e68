/*
 * Looks up cached TTS audio by the parameter key and answers synchronously: onSuccess with the
 * cached stream on a hit, otherwise onFail with code -1. Errors inside TtsDiskCache also surface
 * as a miss.
 */
package com.ximalaya.xiaoya.internal.business.tts.cache;

import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;

import java.io.InputStream;
import java.util.Map;

/**
 * 本地磁盘缓存tts
 */
final class DiskCacheRepo implements TtsRepo {
    @Override
    public void fetch(final Map<String, String> params, final BaseCallback<InputStream> callback) {
        String key = CacheKeyBuilder.buildKey(params);
        InputStream in = TtsDiskCache.getInstance().openStream(key);
        if (in != null) {
            callback.onSuccess(in);
        } else {
            callback.onFail(-1, "tts disk cache miss");
        }
    }
}
