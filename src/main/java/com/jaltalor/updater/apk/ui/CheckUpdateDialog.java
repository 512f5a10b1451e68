/*
 * Offers two ways to check for updates through ApkUpdater.checkUpdate. showUpdateDialog shows this
 * themed dialog while the check runs and routes the result to UpdateDialogCallback; checkUpdate
 * runs without a dialog and forwards to the given OnUpdateListener. In the dialog path, the
 * returned UpdateTask goes to a CheckDismissListener attached to the dialog.
 */
package com.jaltalor.updater.apk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jaltalor.updater.apk.ApkUpdater;
import com.jaltalor.updater.apk.OnUpdateListener;
import com.jaltalor.updater.apk.R;
import com.jaltalor.updater.apk.core.UpdateTask;

/**
 * 检查更新弹框
 */
public class CheckUpdateDialog extends Dialog {

    public CheckUpdateDialog(Context context) {
        super(context, R.style.jaltalor_dialog_updater);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jaltalor_dialog_check_update);
    }

    /**
     * 显示更新对话框
     *
     * @param activity Activity
     * @return Dialog
     */
    public static Dialog showUpdateDialog(Activity activity, String apiUrl) {
        CheckUpdateDialog dialog = new CheckUpdateDialog(activity);
        // The third argument is true here and false in checkUpdate; that flag is the only
        // difference in the calls besides the callback.
        UpdateTask disposable = ApkUpdater
                .checkUpdate(activity, apiUrl, true, new UpdateDialogCallback(dialog, activity));

        // Attached before show, so a dismissal at any point reaches the listener holding the task.
        dialog.setOnDismissListener(new CheckDismissListener(disposable));

        dialog.show();

        return dialog;
    }

    /**
     * 检查更新
     *
     * @param activity Activity
     * @param listener 更新监听
     */
    public static UpdateTask checkUpdate(Activity activity, String apiUrl, final OnUpdateListener listener) {
        return ApkUpdater
                .checkUpdate(activity, apiUrl, false, new UpdateListenerCallback(activity, listener));
    }
}
