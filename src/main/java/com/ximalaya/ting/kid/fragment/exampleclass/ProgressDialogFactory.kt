/*
 * Singleton factory that returns a new AbandonRecordDialog each time it is invoked.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import com.ximalaya.ting.kid.widget.dialog.AbandonRecordDialog

object ProgressDialogFactory : () -> AbandonRecordDialog {
    override fun invoke(): AbandonRecordDialog {
        return AbandonRecordDialog()
    }
}
