package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.miroria.pad.tingkid.R;

/**
 * Click listener of AlbumPurchaseDialogVip: the confirm button reports BUTTON_POSITIVE and
 * dismisses; the close button cancels the dialog without reporting a button.
 */
class ScreenUtil implements View.OnClickListener {

    private final AlbumPurchaseDialogVip dialog;

    ScreenUtil(AlbumPurchaseDialogVip dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_positive) {
            DialogClickDispatcher.dispatch(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        } else if (id == R.id.btn_close) {
            dialog.getDialog().cancel();
        }
    }
}
