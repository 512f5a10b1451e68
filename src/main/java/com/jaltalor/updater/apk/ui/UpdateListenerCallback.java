/*
 * Implements ApkUpdater.CheckCallback by passing each of its three outcomes (new version, no
 * update, failure) unchanged to an OnUpdateListener, each behind the same null-and-finishing
 * check.
 */
package com.jaltalor.updater.apk.ui;

import android.app.Activity;

import com.jaltalor.updater.apk.ApkUpdater;
import com.jaltalor.updater.apk.OnUpdateListener;
import com.jaltalor.updater.apk.entity.VersionEntity;

/**
 * Passes check results to the listener while the Activity is alive.
 */
class UpdateListenerCallback implements ApkUpdater.CheckCallback {
    private final Activity activity;
    private final OnUpdateListener listener;

    UpdateListenerCallback(Activity activity, OnUpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onNewVersion(VersionEntity.VersionInfo versionInfo) {
        // isFinishing is read when the result arrives, so a check that completes after the
        // Activity starts finishing is dropped, not queued; activity must be non-null whenever
        // listener is set.
        if (listener != null && !activity.isFinishing()) {
            listener.onNewVersion(versionInfo);
        }
    }

    @Override
    public void onNoUpdate() {
        if (listener != null && !activity.isFinishing()) {
            listener.onNoUpdate();
        }
    }

    @Override
    public void onFailure(String message) {
        if (listener != null && !activity.isFinishing()) {
            listener.onFailure(message);
        }
    }
}
