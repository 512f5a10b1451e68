/*
 * Prompt for install permission that calls ConfirmCallback when the user agrees.
 */
package com.jaltalor.updater.apk.ui;

public interface InstallPermissionPrompt {
    void setCallback(ConfirmCallback callback);

    void showPrompt();

    interface ConfirmCallback {
        void onConfirm();
    }
}
