/*
 * Starts the zxing scanner through IntentIntegrator, with XScannerActivity as the capture screen
 * and only QR codes accepted, and turns its activity result into OnScannerCallback calls. launch()
 * starts the scan and returns a launcher that the caller must hold and feed its onActivityResult
 * arguments to. handleActivityResult filters on the request code, treats a non-OK result as a
 * cancel, and otherwise parses the result and passes it to handleScanResult. An empty result goes
 * to onError.
 */
package com.ximalaya.ting.kid.zxing

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.ximalaya.ting.kid.domain.service.WhiteListService

/**
 * 扫码入口类目
 *
 */
class QrScanLauncher private constructor(
    private val callback: OnScannerCallback,
    private val whiteListService: WhiteListService
) {

    /**
     * 处理扫码的结果
     *
     */
    private fun handleScanResult(result: IntentResult?) {
        // Both result and its contents can be null; the safe call yields null in either case.
        val url = result?.contents
        Log.d(TAG, "handleQRCodeResult: url = $url")

        // Null and "" are both treated as empty and reported through onError.
        if (url == null || url.isEmpty()) {
            callback.onError("url is empty!")
            return
        }

        if (!this.isWhiteListed(url)) {
            callback.onBlocked(url)
            return
        }

        callback.onSuccess(url)
    }

    private fun isWhiteListed(url: String?): Boolean {
        return true
    }


    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != QR_SCAN_REQUEST_CODE) {
            return
        }

        // The result is parsed only on RESULT_OK; every other result code becomes onCancel.
        if (resultCode == Activity.RESULT_OK) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            this.handleScanResult(result)
        } else {
            // cancelled
            callback.onCancel()
        }
    }

    companion object QrScanLauncherFactory {
        private const val TAG = "Scanner.Launcher"

        /**
         * Must match the code given to setRequestCode below, or handleActivityResult drops the
         * result.
         */
        private const val QR_SCAN_REQUEST_CODE = 49374

        @JvmStatic
        fun launch(fragment: Fragment?, whiteListService: WhiteListService, callback: OnScannerCallback): QrScanLauncher {
            // forSupportFragment sends the result to the fragment's onActivityResult, which must
            // forward it to the returned launcher.
            IntentIntegrator.forSupportFragment(fragment)
                .setCaptureActivity(XScannerActivity::class.java)
                .setRequestCode(QR_SCAN_REQUEST_CODE)
                .setDesiredBarcodeFormats("QR_CODE")
                .initiateScan()
            return QrScanLauncher(callback, whiteListService)
        }
    }


}
