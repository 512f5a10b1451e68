package com.ximalaya.ting.kid.fragment;

import android.content.DialogInterface;

/**
 * Choice in the upload dialog of CustomerCareFragment: item 0 takes a photo, item 1 picks an
 * image from the gallery. Each asks for its permissions first.
 */
class ChooserItemClickListener implements DialogInterface.OnClickListener {
    private final CustomerCareFragment fragment;

    ChooserItemClickListener(CustomerCareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.requestCameraPermission();
        } else if (which == 1) {
            fragment.requestStoragePermissionThenPick();
        }
    }
}
