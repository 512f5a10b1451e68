/*
 * View for new-version info; DismissChecker decides whether confirming may close it.
 */
package com.jaltalor.updater.apk.ui;

import com.jaltalor.updater.apk.entity.NewVersionInfo;

public interface NewVersionView {
    void setDismissChecker(DismissChecker dismissChecker);

    void showNewVersion(NewVersionInfo info);

    interface DismissChecker {
        boolean canDismiss();
    }
}
