package com.ximalaya.ting.kid.fragment.exampleclass

import android.view.View

/**
 * Original-price button of [ExampleClassPurchaseDialogFragment]: answers 6549, buy the subject
 * alone.
 */
class OriginalPurchaseClickListener(private val fragment: ExampleClassPurchaseDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.trackPurchaseItem("single-purchase")
        fragment.setResultCode(6549)
        fragment.popBack2()
    }
}
