package com.ximalaya.ting.kid.fragment.exampleclass

import android.view.View

/**
 * Close button of [ExampleClassPurchaseDialogFragment]: logs the click and closes without a
 * result.
 */
class CloseClickListener(private val fragment: ExampleClassPurchaseDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.trackPurchaseItem("close")
        fragment.popBack2()
    }
}
