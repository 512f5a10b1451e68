package com.velvalix.frame.diandu.activity;

import android.content.DialogInterface;

/**
 * Closes the purchase prompt; the reader stays in trial mode.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    private final PRViewActivity activity;

    CancelClickListener(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
