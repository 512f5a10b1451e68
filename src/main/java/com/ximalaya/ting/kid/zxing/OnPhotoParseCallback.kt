package com.ximalaya.ting.kid.zxing

/**
 * Result of reading a QR code from a picture picked by PhotoQrParser.
 */
interface OnPhotoParseCallback {

    fun onSuccess(qrCode: String)

    fun onError(reason: String?)

    /**
     * The user left the picture picker without choosing one.
     */
    fun onCancel()
}
