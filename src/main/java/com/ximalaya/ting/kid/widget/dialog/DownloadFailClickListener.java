/*
 * Maps DownloadFailDialog's confirm and cancel ids to DialogInterface constants and sends them
 * through DialogClickDispatcher. The receiver runs before the dismiss.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.miroria.pad.tingkid.R;

/**
 * Button listener of DownloadFailDialog: confirm reports BUTTON_POSITIVE, cancel BUTTON_NEGATIVE; either one
 * then dismisses the dialog.
 */
class DownloadFailClickListener implements View.OnClickListener {

    private final DownloadFailDialog dialog;

    DownloadFailClickListener(DownloadFailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_confirm) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_POSITIVE);
        } else if (id == R.id.btn_cancel) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            // A click from any other view neither reports nor dismisses.
            return;
        }
        dialog.dismiss();
    }
}
