/*
 * Cancel handler that only writes a log line. Unlike PermissionCancelListener, it keeps the
 * evaluation screen open, and nothing here asks for the permission again.
 */
package com.velvalix.frame.diandu.activity;

import android.content.DialogInterface;

import com.velvalix.frame.common.log.Logger;

/**
 * The permission dialog was cancelled; recording stays unavailable.
 */
final class PermissionCancelLogListener implements DialogInterface.OnCancelListener {

    private final EvaluateActivity activity;

    PermissionCancelLogListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.info("EvaluateActivity", "录音权限对话框取消");
    }
}
