package com.velvalix.frame.diandu.listener;

import com.velvalix.frame.diandu.bean.VoiceTestResult;

/**
 * Recorder callbacks, delivered on the main thread.
 */
public interface VoiceTestRecordListener {

    /**
     * One take is done.
     */
    void onResult(VoiceTestResult result);

    /**
     * Every item has been recorded.
     */
    void onFinish();

    void onError(String message);
}
