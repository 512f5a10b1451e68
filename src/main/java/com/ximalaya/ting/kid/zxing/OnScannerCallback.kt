package com.ximalaya.ting.kid.zxing

/**
 * Result of a QR scan started by QrScanLauncher.
 */
interface OnScannerCallback {

    /**
     * The scanned text, already checked against the white list.
     */
    fun onSuccess(result: String)

    fun onCancel()

    fun onError(message: String?)

    /**
     * The scanned url is not on the white list.
     */
    fun onBlocked(url: String)
}
