package com.velvalix.frame.diandu.activity;

import android.content.DialogInterface;

/**
 * Closes the permission dialog; recording stays unavailable until the permission is granted.
 */
final class PermissionDenyListener implements DialogInterface.OnClickListener {

    private final EvaluateActivity activity;

    PermissionDenyListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
