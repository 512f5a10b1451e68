/*
 * Singleton factory that returns a new RecordChangeReciteDialog each time it is invoked.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import com.ximalaya.ting.kid.widget.dialog.RecordChangeReciteDialog

object LoadingDialogFactory : () -> RecordChangeReciteDialog {

    override fun invoke(): RecordChangeReciteDialog {
        return RecordChangeReciteDialog()
    }
}
