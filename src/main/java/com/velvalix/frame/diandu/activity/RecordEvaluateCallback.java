package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.XunFei.view.RecordButton;

/**
 * Pressing the record button starts the evaluation, after the record permission check.
 */
final class RecordEvaluateCallback implements RecordButton.RecordListener {

    private final EvaluateActivity activity;

    RecordEvaluateCallback(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordStart() {
        activity.checkRecordPermission();
    }
}
