package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.miroria.pad.tingkid.R;

/**
 * Button listener of RecordAbandonDialog: confirm reports BUTTON_POSITIVE, cancel BUTTON_NEGATIVE; either one
 * then dismisses the dialog.
 */
class RecordAbandonClickListener implements View.OnClickListener {

    private final RecordAbandonDialog dialog;

    RecordAbandonClickListener(RecordAbandonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm_btn) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_POSITIVE);
        } else if (id == R.id.cancel_btn) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            return;
        }
        dialog.dismiss();
    }
}
