/*
 * Groups playback state codes as int constants under State, which @Keep keeps through code
 * shrinking.
 */
package com.miroria.xiaoyasdk.listener;

import androidx.annotation.Keep;

public interface AddPlayBackStateObserve {
    @Keep
    interface State {
        /**
         * 本地TTS开始播放
         */
        int LOCAL_TTS_STARTED = 20;
        /**
         * TTS播放完毕。
         */
        int TTS_FINISHED = 23;
        /**
         * 播放器播放音乐
         */
        int PLAY_STARTED = 42;
    }
}
