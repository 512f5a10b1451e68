package com.ximalaya.xiaoya.observer;

/**
 * Voice activity detection events of the native engine.
 */
public interface VadResultObserver {

    void onVoiceDetectStart(int confidence);

    void onVoiceDetectEnd();

    void onVoiceLongSlienceEnd();
}
