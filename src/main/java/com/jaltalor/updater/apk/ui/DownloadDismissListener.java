/*
 * Compares the updater's current listener by identity with the callback it was built with, to tell
 * a user dismissal from one that follows a finished download.
 */
package com.jaltalor.updater.apk.ui;

import android.content.DialogInterface;

import com.jaltalor.updater.apk.ApkUpdater;
import com.jaltalor.updater.apk.core.UpdateTask;

/**
 * Closing the download dialog while its download still runs detaches the callback and cancels
 * the download.
 */
class DownloadDismissListener implements DialogInterface.OnDismissListener {
    private final ApkUpdater updater;
    private final ApkUpdater.DownloadListener callback;
    private final UpdateTask downloadTask;

    DownloadDismissListener(ApkUpdater updater, ApkUpdater.DownloadListener callback, UpdateTask downloadTask) {
        this.updater = updater;
        this.callback = callback;
        this.downloadTask = downloadTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // DownloadDialogCallback sets the listener to null before it closes the dialog on
        // completion or failure, so those dismissals return here and cancel nothing.
        if (updater.getDownloadListener() != callback) {
            return;
        }
        updater.setDownloadListener(null);
        downloadTask.cancel();
    }
}
