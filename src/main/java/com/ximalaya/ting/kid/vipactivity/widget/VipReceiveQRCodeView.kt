/*
 * Reuses the QR-code view from the account scan screen, changing only the layout resource that
 * getLayoutId returns.
 */
package com.ximalaya.ting.kid.vipactivity.widget

import android.content.Context
import android.util.AttributeSet
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView
import com.miroria.pad.tingkid.R

class VipReceiveQRCodeView : QRCodeView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.view_vip_receive_qrcode
    }
}
