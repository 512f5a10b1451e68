package com.velvalix.frame.diandu.activity;

import android.text.TextUtils;

import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.view.ConfirmDialogFragment;

/**
 * Exit question: keep practising, or leave with the results so far.
 */
final class ExitDialogListener implements ConfirmDialogFragment.Listener {

    private final PracticeWordActivity activity;

    ExitDialogListener(PracticeWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        activity.exitDialog.dismiss();
    }

    @Override
    public void onNegative() {
        if (TextUtils.isEmpty(AppConfig.userId)) {
            activity.exitDialog.dismiss();
            activity.returnResult();
            return;
        }
        // As the last word's exit: the run so far is submitted, and SubmitCallback returns once it is.
        activity.submitData.setSpell_datas(activity.spellDatas);
        activity.submitData.setSubmit_type(1);
        activity.submitWithFlags(activity.submitData, false, true, true, false);
    }
}
