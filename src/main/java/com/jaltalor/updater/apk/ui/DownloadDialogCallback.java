/*
 * Bridges ApkUpdater download events to a DownloadApkDialog: progress becomes a per-mille bar plus
 * a size label. On either outcome the callback detaches itself from the updater before closing the
 * dialog, so DownloadDismissListener leaves the finished task alone.
 */
package com.jaltalor.updater.apk.ui;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jaltalor.updater.apk.ApkUpdater;
import com.jaltalor.updater.apk.R;
import com.jaltalor.updater.apk.core.ApkUpdateException;
import com.jaltalor.updater.apk.impl.ApkInstallImpl;
import com.jaltalor.updater.apk.util.UpdateUtils;

import java.io.File;

/**
 * Shows the download in the dialog, then closes it and installs the APK.
 */
class DownloadDialogCallback implements ApkUpdater.DownloadListener {
    private final DownloadApkDialog dialog;
    private final ApkUpdater updater;
    private final Context context;

    DownloadDialogCallback(DownloadApkDialog dialog, ApkUpdater updater, Context context) {
        this.dialog = dialog;
        this.updater = updater;
        this.context = context;
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        dialog.setTitleText("正在下载");
        // Per-mille, as the progress bar counts to 1000.
        int progress = totalSize > 0 ? (int) (currentSize * 1000 / totalSize) : 0;
        // E.g. currentSize 512 and totalSize 2048 give 250 on the bar; a zero or negative total
        // shows 0.
        dialog.updateProgress(progress, DownloadApkDialog.formatSize(currentSize) + "/" + DownloadApkDialog.formatSize(totalSize));
    }

    @Override
    public void onComplete(File apkFile) {
        // Detached first, so closing the dialog does not cancel anything.
        updater.setDownloadListener(null);
        UpdateUtils.closeDialogSafe(dialog);
        try {
            // Install errors do not propagate; the code goes to the log and the message to a
            // toast.
            new ApkInstallImpl(context).installApk(apkFile);
        } catch (ApkUpdateException e) {
            Log.w("ApkUpdateTAG", "install failure " + e.getCode(), e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(String message) {
        // Detached before closing for the same reason as in onComplete; the toast shows a fixed
        // text, not message.
        updater.setDownloadListener(null);
        UpdateUtils.closeDialogSafe(dialog);
        Toast.makeText(context, R.string.jaltalor_updater_tip_download_failure, Toast.LENGTH_SHORT).show();
    }
}
