package com.ximalaya.xiaoya.internal.business.tts;

/**
 * Playback events of the TTS player.
 */
public interface PlayTtsListener {

    void onStart();

    void onEnd();

    void onError(Exception error);
}
