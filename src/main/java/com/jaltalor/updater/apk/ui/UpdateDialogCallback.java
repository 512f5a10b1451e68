/*
 * Handles check results and closes the check dialog first in every case. Only a new version leads
 * further, to an AlertDialog whose positive button calls DownloadApkDialog.startDownload; no
 * update and failure end in a toast. Each result shows no UI when the activity is finishing.
 */
package com.jaltalor.updater.apk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltalor.updater.apk.ApkUpdater;
import com.jaltalor.updater.apk.R;
import com.jaltalor.updater.apk.entity.VersionEntity;
import com.jaltalor.updater.apk.util.UpdateUtils;

/**
 * Closes the check dialog on a result. A new version is offered in a dialog, and accepting it
 * starts the download; a forced update cannot be refused.
 */
class UpdateDialogCallback implements ApkUpdater.CheckCallback {
    /**
     * Progress steps of the download dialog, in percent.
     */
    private static final int PERCENT_PER_STEP = 1;

    private final Dialog dialog;
    private final Activity activity;

    UpdateDialogCallback(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onNewVersion(final VersionEntity.VersionInfo versionInfo) {
        UpdateUtils.closeDialogSafe(dialog);
        // The check dialog is closed before this test, so it closes even when the activity is
        // finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Only COMPEL_TYPE_FORCE forces the update; every other compeltype lets the user refuse.
        final boolean force = versionInfo.getCompeltype() == ApkUpdater.COMPEL_TYPE_FORCE;
        // The title falls back to the version number when the title is null or empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(versionInfo.getTitle()) ? versionInfo.getVersionnumber() : versionInfo.getTitle())
                .setMessage(versionInfo.getDescription())
                .setCancelable(!force)
                .setPositiveButton(R.string.jaltalor_updater_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        DownloadApkDialog.startDownload(activity, versionInfo.getUrl(), PERCENT_PER_STEP, !force);
                    }
                });
        // A forced update gets no negative button and cannot be dismissed with back; the positive
        // button still closes the dialog, as AlertDialog buttons do.
        if (!force) {
            builder.setNegativeButton(R.string.jaltalor_updater_btn_cancel, null);
        }
        // Touches outside the dialog never close it, whether the update is forced or not.
        builder.show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onNoUpdate() {
        UpdateUtils.closeDialogSafe(dialog);
        if (!activity.isFinishing()) {
            Toast.makeText(activity, R.string.jaltalor_updater_tip_not_new_version, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(String message) {
        UpdateUtils.closeDialogSafe(dialog);
        if (!activity.isFinishing()) {
            Toast.makeText(activity, R.string.jaltalor_updater_tip_check_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
