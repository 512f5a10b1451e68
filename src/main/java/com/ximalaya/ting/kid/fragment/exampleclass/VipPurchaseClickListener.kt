/*
 * Handles a tap by logging it, setting the dialog's result code, then closing the dialog.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.view.View

/**
 * VIP button of [ExampleClassPurchaseDialogFragment]: answers 6548, open VIP.
 */
class VipPurchaseClickListener(private val fragment: ExampleClassPurchaseDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Same log key that PurchaseClickListener sends when its purchase state is 6548.
        fragment.trackPurchaseItem("vip_purchase")
        fragment.setResultCode(6548)
        fragment.popBack2()
    }
}
