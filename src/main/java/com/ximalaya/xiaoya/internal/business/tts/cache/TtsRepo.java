package com.ximalaya.xiaoya.internal.business.tts.cache;

import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;

import java.io.InputStream;
import java.util.Map;

/**
 * A source of TTS audio for a set of TTS parameters (text, volume, rate, speed, speaker).
 */
interface TtsRepo {

    void fetch(Map<String, String> params, BaseCallback<InputStream> callback);
}
