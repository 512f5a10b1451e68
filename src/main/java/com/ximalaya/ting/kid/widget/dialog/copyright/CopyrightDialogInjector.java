package com.ximalaya.ting.kid.widget.dialog.copyright;

import com.ximalaya.ting.kid.domain.rx.task.HasCopyrightTask;

public final class CopyrightDialogInjector {
    public static void injectPresenter(CopyrightLocationDialog dialog
            , HasCopyrightTask hasCopyrightTask) {
        // Writes the task straight into the dialog's field, so that field must stay
        // package-visible.
        dialog.bulkCheckCopyright = hasCopyrightTask;
    }
}
