/*
 * Takes any Activity, so each screen that shows the permission dialog can reuse it. Cancelling the
 * dialog, for example with the back key, finishes that screen.
 */
package com.velvalix.frame.diandu.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the permission dialog closes the screen, like declining.
 */
final class PermissionCancelListener implements DialogInterface.OnCancelListener {

    private final Activity activity;

    PermissionCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
