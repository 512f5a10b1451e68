/*
 * Shows a dialog while an update check runs, acting as an UpdateCheckView: showLoading opens it
 * and either outcome closes it. A failure shows the check-failure tip; a result without a new
 * version shows the no-new-version tip, while a new version closes it silently. Both outcome
 * methods do nothing once the dialog is no longer showing.
 */
package com.jaltalor.updater.apk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.jaltalor.updater.apk.ApkUpdateHelper;
import com.jaltalor.updater.apk.R;
import com.jaltalor.updater.apk.util.UpdateUtils;

/**
 * Description：检查更新中
 */
public class LoadingDialog extends Dialog implements UpdateCheckView {
    @Keep
    public LoadingDialog(Context context) {
        super(context, R.style.jaltalor_dialog_updater);
    }

    @Override
    public void showLoading() {
        show();
    }

    @Override
    public void showCheckFailed(String error) {
        if (!isShowing()) {
            return;
        }
        UpdateUtils.closeDialogSafe(this);
        ApkUpdateHelper.showTip(getContext(), R.string.jaltalor_updater_tip_check_failure);
    }

    @Override
    public void showCheckResult(boolean isNewVersion) {
        if (!isShowing()) {
            return;
        }
        UpdateUtils.closeDialogSafe(this);
        if (!isNewVersion) {
            ApkUpdateHelper.showTip(getContext(), R.string.jaltalor_updater_tip_not_new_version);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jaltalor_dialog_check_update);
    }

}
