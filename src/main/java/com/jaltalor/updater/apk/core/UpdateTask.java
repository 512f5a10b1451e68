package com.jaltalor.updater.apk.core;

/**
 * A running update check or download that can be cancelled. A cancelled task calls back no more.
 */
public interface UpdateTask {
    void cancel();

    boolean isCanceled();
}
