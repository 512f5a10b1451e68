/*
 * Sends the resume prompt's answer to the practice screen. Each button first dismisses the dialog
 * it was built with, then calls showQuestion with the word index to open: the saved spell index,
 * or zero.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.bean.WordPracticeData;
import com.velvalix.frame.diandu.view.ConfirmDialogFragment;

/**
 * An unfinished run was found: continue at its word, or start again from the first.
 */
final class ResumeDialogListener implements ConfirmDialogFragment.Listener {

    private final PracticeWordActivity activity;
    private final ConfirmDialogFragment dialog;
    private final WordPracticeData data;

    ResumeDialogListener(PracticeWordActivity activity, ConfirmDialogFragment dialog, WordPracticeData data) {
        this.activity = activity;
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public void onPositive() {
        dialog.dismiss();
        // getHalfway_datas() is read only when this button is tapped, so the data must carry
        // halfway state by then.
        activity.showQuestion(data.getHalfway_datas().getSpell_index());
    }

    @Override
    public void onNegative() {
        dialog.dismiss();
        activity.showQuestion(0);
    }
}
