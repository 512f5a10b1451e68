/*
 * Loading, failure and result display for an update check.
 */
package com.jaltalor.updater.apk.ui;

public interface UpdateCheckView {
    void showLoading();

    void showCheckFailed(String error);

    void showCheckResult(boolean isNewVersion);
}
