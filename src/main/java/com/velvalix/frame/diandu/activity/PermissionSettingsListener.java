/*
 * Does the same steps as PermissionPositiveListener: it dismisses the dialog, then opens the app
 * details settings screen. Nothing here checks the permission again on return.
 */
package com.velvalix.frame.diandu.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's system settings page so the record permission can be granted there.
 */
final class PermissionSettingsListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    PermissionSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds the package uri for this app, which tells the settings action which
        // app to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
