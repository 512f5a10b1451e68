package com.ximalaya.ting.kid.fragment;

import android.content.DialogInterface;

/**
 * Cancel in the upload dialog of CustomerCareFragment: the page is told that nothing was chosen.
 */
class ChooserCancelClickListener implements DialogInterface.OnClickListener {
    private final CustomerCareFragment fragment;

    ChooserCancelClickListener(CustomerCareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.resetFileCallbacks();
        dialog.dismiss();
    }
}
