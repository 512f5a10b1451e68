package com.ximalaya.xiaoya.internal.business.tts;

import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;

import java.io.InputStream;

/**
 * Text-to-speech: fetch audio (from the disk cache or the server) and play it on one shared
 * player.
 */
public interface ITtsSdk {

    void addPlayTtsListener(PlayTtsListener playTtsListener);

    void removePlayTtsListener(PlayTtsListener playTtsListener);

    void clearTtsCache();

    void fetchTts(String text, boolean useCache, String requestId, BaseCallback<InputStream> callback);

    /**
     * Returns the request id, which stopLocalTTS(String) accepts.
     */
    String playTts(String text, boolean useCache, BaseCallback<Void> resultCallback);

    void stopLocalTTS();

    void stopLocalTTS(String requestId);
}
