/*
 * Rx mapping step that passes its stored QR code data, together with the incoming value, to
 * QrCodeDecodeFunc.handle, then emits that same data downstream instead of the input.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.rxcore.functions.Func1;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel.QrCodeDecodeFunc;

public final class QrCodeDecodeArgFunc implements Func1 {
    public final LoginQrCodeData qrCodeData;

    public QrCodeDecodeArgFunc(LoginQrCodeData qrCodeData) {
        this.qrCodeData = qrCodeData;
    }

    @Override
    public final Object call(Object input) {
        final LoginQrCodeData captured = this.qrCodeData;
        // The input is cast to Void, so upstream must emit null; any other object fails the cast
        // with ClassCastException.
        QrCodeDecodeFunc.handle(captured, (Void) input);
        return captured;
    }
}
