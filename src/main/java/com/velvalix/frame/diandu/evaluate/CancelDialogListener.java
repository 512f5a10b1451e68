/*
 * Cancel listener for the record-permission dialog; it only writes a debug log under the
 * activity's tag and changes no state.
 */
package com.velvalix.frame.diandu.evaluate;

import android.content.DialogInterface;

import com.velvalix.frame.common.log.Logger;

/**
 * The permission dialog was cancelled; recording stays unavailable.
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {

    private final EvaluateActivityHD activity;

    CancelDialogListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug(activity.tag, "录音权限对话框取消");
    }
}
