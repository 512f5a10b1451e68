package com.jaltalor.updater.apk.ui;

import android.content.DialogInterface;

import com.jaltalor.updater.apk.core.UpdateTask;

/**
 * Closing the check dialog cancels the check, so no result arrives afterwards.
 */
class CheckDismissListener implements DialogInterface.OnDismissListener {
    private final UpdateTask task;

    CheckDismissListener(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.cancel();
    }
}
