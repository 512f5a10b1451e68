/*
 * Feeds recorder events into ReadVoiceTestActivity. Each result is appended to the activity's
 * shared voiceTestResults list, and the whole list is handed to its adapter again. Finishing only
 * logs the count, and an error logs the message and shows a toast.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.VoiceTestResult;
import com.velvalix.frame.diandu.listener.VoiceTestRecordListener;
import com.velvalix.frame.diandu.view.ToastUtils;

/**
 * Adds each take to the screen's list and shows it.
 */
final class VoiceTestRecorderListener implements VoiceTestRecordListener {

    private final ReadVoiceTestActivity activity;

    VoiceTestRecorderListener(ReadVoiceTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(VoiceTestResult result) {
        activity.voiceTestResults.add(result);
        activity.adapter.setData(activity.voiceTestResults);
    }

    @Override
    public void onFinish() {
        Logger.i("ReadVoiceTestActivity", "录音完成 " + activity.voiceTestResults.size());
    }

    @Override
    public void onError(String message) {
        Logger.i("ReadVoiceTestActivity", "录音失败 " + message);
        ToastUtils.create(activity, "录音失败").show();
    }
}
