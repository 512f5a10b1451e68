/*
 * Pluggable way to show short messages; DefaultToastPresenter shows a short Android Toast with the
 * text.
 */
package com.jaltalor.updater.apk.ui;

import android.content.Context;
import android.widget.Toast;

public interface ToastPresenter {
    void showToast(Context context, String msg);

    class DefaultToastPresenter implements ToastPresenter {
        @Override
        public void showToast(Context context, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
