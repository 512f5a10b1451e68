/*
 * A stage of the QR code chain that decodes a successful response's base64 image and attaches the
 * bitmap to its code. Failed responses pass through unchanged, and the view model argument is not
 * kept.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.graphics.Bitmap;

import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.functions.Func1;

class QrCodeDecodeFunc implements Func1<LoginQrCodeData, Observable<LoginQrCodeData>> {

    QrCodeDecodeFunc(QrCodeLoginViewModel viewModel) {
    }

    @Override
    public Observable<LoginQrCodeData> call(LoginQrCodeData loginQrCodeData) {
        // Decodes the base64 image of a successful response into its bitmap
        return Observable.create(sub -> {
            if (!loginQrCodeData.isSuccess()) {
                return loginQrCodeData;
            }
            Bitmap bitmap = QrCodeLoginViewModel.decodeBase64Bitmap(loginQrCodeData.getQrCode().getQrcode());
            // The bitmap may be null when decoding fails; startQrCodeFlow's onNext then posts an
            // error instead of the code.
            loginQrCodeData.getQrCode().setBitmap(bitmap);
            return loginQrCodeData;
        });
    }

}
