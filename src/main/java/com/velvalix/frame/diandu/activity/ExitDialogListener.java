package com.velvalix.frame.diandu.activity;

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
        activity.exitDialog.dismiss();
        activity.returnResult();
    }
}
