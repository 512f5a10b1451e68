/*
 * Asks the user in an alert to enable installing from unknown sources; touching outside does not
 * close it. Confirming runs the ConfirmCallback given to setCallback, so setCallback must come
 * before a confirm click, while cancelling only shows a toast that installing failed for lack of
 * permission.
 */
package com.jaltalor.updater.apk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Keep;

import com.jaltalor.updater.apk.ApkUpdateHelper;

/**
 * Description：打开未知来源权限的弹框
 */
public class InstallPermissionDialog implements InstallPermissionPrompt {
    private final Context context;
    private ConfirmCallback callback;

    @Keep
    public InstallPermissionDialog(Context context) {
        this.context = context;
    }

    @Override
    public void setCallback(final ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showPrompt() {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApkUpdateHelper.showToast(context, "没有安装权限，安装失败。");
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is read at click time, so a later setCallback replaces it.
                callback.onConfirm();
            }
        }).show().setCanceledOnTouchOutside(false);
    }
}
