/*
 * Click listener for the dialog's cancel button; it only dismisses the dialog and leaves
 * everything else as it was.
 */
package com.velvalix.frame.diandu.evaluate;

import android.content.DialogInterface;

/**
 * Closes the permission dialog; recording stays unavailable.
 */
final class CancelListener implements DialogInterface.OnClickListener {

    private final EvaluateActivityHD activity;

    CancelListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
