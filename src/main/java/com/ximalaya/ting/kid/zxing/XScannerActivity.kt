/*
 * Full-screen QR capture screen built on the journeyapps CaptureManager and DecoratedBarcodeView,
 * with a gallery-image fallback. CaptureManager owns camera decoding, so each lifecycle and
 * permission callback is forwarded to it, and a preview state listener calls decode() again after
 * preview frames. The gallery button first requests storage permissions, then starts
 * PhotoQrParser, whose picker result arrives through onActivityResult. A code decoded from a photo
 * finishes the activity with RESULT_OK and the text under SCAN_RESULT, while the back key and
 * title button finish it with RESULT_CANCELED.
 */
package com.ximalaya.ting.kid.zxing

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.SourceData
import com.journeyapps.barcodescanner.camera.PreviewCallback
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.permission.PermissionManager

class XScannerActivity : BaseActivity(), View.OnClickListener {

    /**
     * Both lateinit fields are set in onCreate; the lifecycle overrides below assume onCreate has
     * run.
     */
    private lateinit var captureManager: CaptureManager
    private lateinit var barcodeScannerView: DecoratedBarcodeView

    private fun setMaskVisible(visible: Boolean) {
        val v = findViewById<View>(R.id.zxing_barcode_mask)!!
        if (visible) {
            v.visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the mask but keeps its layout space.
            v.visibility = View.INVISIBLE
        }
    }

    private fun cancelAndFinish() {
        // An empty Intent with RESULT_CANCELED; QrScanLauncher maps any non-OK code to onCancel.
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    private fun resumeScanningOnUiThread() {
        // Posted to the UI thread because it changes a view's visibility.
        runOnUiThread {
            resumeScanning(this@XScannerActivity)
        }
    }

    private fun resumeScanning(activity: XScannerActivity) {
        activity.setMaskVisible(false)
        // 重新扫码
        activity.captureManager.decode()
    }

    private fun showScanError(reason: String?) {
        // 显示错误提示
        Log.d(TAG, "onScanError: reason=$reason")
        // The reason is only logged; the user sees a fixed toast.
        showToast(R.string.xzxing_scan_error)
    }

    private fun finishWithResult(url: String) {
        playBeep()

        val i = Intent()
        i.putExtra(SCAN_RESULT, url)
        setResult(RESULT_OK, i)
        finish()
    }


    /**
     * 使用反射加载BeepManager实例，并调用其playBeepSoundAndVibrate方法
     */
    private fun playBeep() {
        try {
            // Reads CaptureManager's private beepManager field by reflection; if the field is
            // missing or of another type, the exception is caught and printed, and the result
            // still returns without sound.
            val f = captureManager.javaClass.getDeclaredField("beepManager")
            f.isAccessible = true
            val beepManager = f.get(captureManager) as BeepManager
            // Accessibility is reset after the read.
            f.isAccessible = false

            beepManager.playBeepSoundAndVibrate()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun launchPhotoPicker() {
        // The parser is stored so onActivityResult can forward the picker result to it; a later
        // tap replaces it with a new one.
        photoParser = PhotoQrParser.start(this, object : OnPhotoParseCallback {
            override fun onCancel() {
                Log.d(TAG, "QR Code Scan: onCancel")
                // 用户点击取消选择图片的按钮
                // 不处理
            }

            // Errors show a toast and leave the scanner open so the user can retry.
            override fun onError(reason: String?) {
                Log.d(TAG, "QR Code Scan: onError:" + reason)
                showScanError(reason)
            }

            override fun onSuccess(qrCode: String) {
                Log.d(TAG, "QR Code Scan: onSuccess:" + qrCode)
                finishWithResult(qrCode)
            }
        })
    }

    override fun onBackPressed() {
        cancelAndFinish()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.xzxing_tv_take_from_gallery) {
            //1、点击相册按钮
            // 检查权限
            PermissionManager.withActivity(this)
                .permissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .request { granted, _, _ ->
                    if (granted) {
                        // The picker opens only once the storage permissions are granted; a denial
                        // shows a toast and keeps scanning.
                        launchPhotoPicker()
                    } else {
                        showToast(R.string.permission_deny_perm_read_sdcard)
                    }
                }
        } else if (v.id == R.id.app_base_btn_title_left) {
            //2、点击返回按钮
            cancelAndFinish()
        }
    }

    private var photoParser: PhotoQrParser? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Before any gallery pick photoParser is null, so the result is ignored here; the parser
        // itself drops other request codes.
        photoParser?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen edges, under the system
        // bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        setContentView(R.layout.xzxing_activity_custom_scanner)

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)!!

        findViewById<TextView>(R.id.xzxing_tv_take_from_gallery)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.app_base_btn_title_left)!!.setOnClickListener(this)

        showPrompt()


        // Created after setContentView because it needs the scanner view; initializeFromIntent
        // reads the scan options from the launching intent and any saved state.
        captureManager = CaptureManager(this, barcodeScannerView)
        captureManager.initializeFromIntent(intent, savedInstanceState)

        barcodeScannerView.getBarcodeView().addStateListener(object : CameraPreview.StateListener {
            override fun previewSized() {
            }

            // Once the preview starts, one preview frame is requested, and scanning resumes
            // whether that frame arrives or fails; the other state callbacks do nothing.
            override fun previewStarted() {
                barcodeScannerView.getBarcodeView().getCameraInstance()
                    .requestPreview(object : PreviewCallback {
                        override fun onPreviewError(e: Exception) {
                            resumeScanningOnUiThread()
                        }

                        override fun onPreview(sourceData: SourceData) {
                            resumeScanningOnUiThread()
                        }
                    })
            }

            override fun previewStopped() {
            }

            override fun cameraError(error: Exception) {
            }

            override fun cameraClosed() {
            }

        })

    }

    private fun showPrompt() {
        // The optional PROMPT_MESSAGE extra replaces the layout's prompt text only when it is
        // non-empty.
        val prompt = intent?.getStringExtra("PROMPT_MESSAGE")
        if (!TextUtils.isEmpty(prompt)) {
            findViewById<TextView>(R.id.xzxing_tv_prompt)!!.text = prompt
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view sees key events first; the default handling runs only if it does not
        // consume them.
        return barcodeScannerView.onKeyDown(
            keyCode,
            event
        ) || super.onKeyDown(keyCode, event)

    }

    override fun onPause() {
        super.onPause()
        captureManager.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Camera permission results go to CaptureManager, which started the request.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        captureManager.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // CaptureManager writes its state here, and initializeFromIntent reads it back in
        // onCreate.
        captureManager.onSaveInstanceState(outState)
    }

    companion object {
        const val SCAN_RESULT = "SCAN_RESULT"

        private const val TAG = "Scanner.Activity"
    }
}
