/*
 * Adapts iFlytek evaluator callbacks to the XFEvaluate instance it was built with. Volume updates
 * go to evaluate.callback, and the final result string is stored in evaluate.resultXml and parsed.
 * Errors are shown as a toast and also passed on through callback.onMessage. callback is checked
 * for null on each use because it may be unset.
 */
package com.velvalix.frame.diandu.XunFei;

import android.os.Bundle;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.velvalix.frame.common.log.Logger;

/**
 * 讯飞评测回调：音量转给得分回调，最后一段结果保存为 xml 并解析打分，错误弹出提示
 */
final class ResultListener implements EvaluatorListener {

    private final XFEvaluate evaluate;

    ResultListener(XFEvaluate evaluate) {
        this.evaluate = evaluate;
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        if (evaluate.callback != null) {
            evaluate.callback.onVolumeChanged(volume);
        }
    }

    @Override
    public void onBeginOfSpeech() {
        Logger.info("XFEvaluate", "开始说话");
    }

    @Override
    public void onEndOfSpeech() {
        Logger.info("XFEvaluate", "结束说话");
    }

    @Override
    public void onResult(EvaluatorResult result, boolean isLast) {
        // Only the last chunk carries the complete result xml.
        if (isLast) {
            // parseResult takes no arguments and reads the field, so the field has to be assigned
            // before the call.
            evaluate.resultXml = result.getResultString();
            evaluate.parseResult();
        }
    }

    @Override
    public void onError(SpeechError error) {
        if (error != null) {
            evaluate.showToast("error:" + error.getMessage());
            if (evaluate.callback != null) {
                evaluate.callback.onMessage(error.getMessage());
            }
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        Logger.debug("XFEvaluate", "event " + eventType);
    }
}
