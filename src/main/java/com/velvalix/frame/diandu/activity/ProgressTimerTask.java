package com.velvalix.frame.diandu.activity;

import java.util.TimerTask;

/**
 * Asks the page's handler to check the playback position.
 */
final class ProgressTimerTask extends TimerTask {

    private final EvaluateActivity activity;

    ProgressTimerTask(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(EvaluateHandler.MSG_PROGRESS);
    }
}
