package com.ximalaya.ting.kid.widget.dialog;

import com.ximalaya.ting.kid.domain.rx.upload.RecordsNotInMyAlbumsTask;

public final class AddRecordDialogInjector {

    /**
     * Writes AddRecordDialog's getRecordNotInAlbum field directly, so this class must stay in that
     * dialog's package.
     */
    public static void setCallback(AddRecordDialog dialog, RecordsNotInMyAlbumsTask recordLoader) {
        dialog.getRecordNotInAlbum = recordLoader;
    }
}
