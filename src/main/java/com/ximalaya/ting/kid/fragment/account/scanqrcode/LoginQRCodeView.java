/*
 * A QR code view that keeps all of QRCodeView's request, display and payment behaviour and only
 * swaps in a login-specific layout.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.content.Context;
import android.util.AttributeSet;

import com.miroria.pad.tingkid.R;

public class LoginQRCodeView extends QRCodeView {
    public LoginQRCodeView(Context context) {
        super(context);
    }

    public LoginQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginQRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the view ids that QRCodeView.findViews looks up, because that
        // code uses the failure view directly.
        return R.layout.view_qrcode_login;
    }
}
