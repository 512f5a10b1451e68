package com.velvalix.frame.diandu.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Without the record permission the test cannot run, so declining closes the screen.
 */
final class PermissionNegativeListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    PermissionNegativeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
