/*
 * Receives the outcome of an update check: a new version, no update, or a failure message.
 */
package com.jaltalor.updater.apk;

import com.jaltalor.updater.apk.entity.VersionEntity;

/**
 * 检查更新的结果
 */
public interface OnUpdateListener {
    void onNewVersion(VersionEntity.VersionInfo versionInfo);

    void onNoUpdate();

    void onFailure(String message);
}
