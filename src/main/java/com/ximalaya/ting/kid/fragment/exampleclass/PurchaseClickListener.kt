package com.ximalaya.ting.kid.fragment.exampleclass

import android.view.View

/**
 * Single purchase button of [ExampleClassPurchaseDialogFragment]. It answers with the state the
 * buttons were set up for: 6548 opens VIP, 6549 buys at the VIP price.
 */
class PurchaseClickListener(private val fragment: ExampleClassPurchaseDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.purchaseState == 6548) {
            fragment.trackPurchaseItem("vip_purchase")
        } else {
            fragment.trackPurchaseItem("vip_price_purchase")
        }
        fragment.setResultCode(fragment.purchaseState)
        fragment.popBack2()
    }
}
