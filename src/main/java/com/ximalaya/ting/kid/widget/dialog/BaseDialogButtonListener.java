/*
 * Turns a click on one of BaseDialog's three button ids into its DialogInterface constant and
 * hands it to DialogClickDispatcher. The dialog is dismissed only after the receiver has been
 * called.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.miroria.pad.tingkid.R;

/**
 * Button listener of BaseDialog: reports the pressed button as its DialogInterface constant, then
 * dismisses the dialog.
 */
class BaseDialogButtonListener implements View.OnClickListener {

    private final BaseDialog dialog;

    BaseDialogButtonListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_positive) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_POSITIVE);
        } else if (id == R.id.button_neutral) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_NEUTRAL);
        } else if (id == R.id.button_negative) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            // A click from any other view is ignored and leaves the dialog open.
            return;
        }
        dialog.dismiss();
    }
}
