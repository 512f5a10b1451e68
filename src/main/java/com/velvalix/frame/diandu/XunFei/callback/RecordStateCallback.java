package com.velvalix.frame.diandu.XunFei.callback;

import com.velvalix.frame.common.log.Logger;

/**
 * 录音评测状态回调
 */
public interface RecordStateCallback {

    /**
     * 录音时长
     */
    void onProgress(float recordTime);

    /**
     * 评测提示信息
     */
    void onMessage(String message);

    /**
     * 音量变化
     */
    void onVolumeChanged(int volume);

    /**
     * 评测得分。Screens that score through their own EvaluatorListener keep this default, which
     * only logs the score.
     */
    default void onScore(float score) {
        Logger.info("RecordStateCallback", "score " + score);
    }
}
