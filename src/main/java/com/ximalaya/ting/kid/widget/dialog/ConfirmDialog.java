package com.ximalaya.ting.kid.widget.dialog;

/**
 * A confirmation prompt with a message and up to two buttons. It behaves as AlertDialog2: each
 * button reports its DialogInterface constant and then dismisses.
 */
public class ConfirmDialog extends AlertDialog2 {

    public static class AlertDialogBuilder extends AlertDialog2.AlertDialogBuilder {

        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog();
            applyTo(dialog);
            return dialog;
        }
    }
}
