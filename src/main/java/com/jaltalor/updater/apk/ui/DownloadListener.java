/*
 * Callbacks a download reports through: show, byte progress, close, failure.
 */
package com.jaltalor.updater.apk.ui;

public interface DownloadListener {
    void updateProgress(int progress, int totalSize);

    void dismissProgress();

    void showProgress();

    void onDownloadFailed(String error);
}
