/*
 * Dialog button listener that dismisses the permission dialog and opens this app's page in the
 * system settings so the record permission can be granted there.
 */
package com.velvalix.frame.diandu.evaluate;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's system settings page so the record permission can be granted there.
 */
final class GoSettingsListener implements DialogInterface.OnClickListener {

    private final EvaluateActivityHD activity;

    GoSettingsListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI carrying the activity's package name makes the settings screen show this
        // app's own details.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
