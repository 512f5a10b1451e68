/*
 * Crops the image passed as "crop_image_extra_source" to a 4:3 JPEG by embedding uCrop's
 * UCropFragment as a child and driving it from this page's own cancel, done and rotate buttons.
 * Done asks the child to crop and save, and the outcome returns through onCropFinish. An error
 * shows a toast; success returns the output URI to the caller under "crop_image_output_file.jpg"
 * with RESULT_OK and pops back. Cancel pops back with RESULT_CANCELED. Landscape locking comes
 * from BaseLandscapeFragment.
 */
package com.ximalaya.ting.kid.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ximalaya.ting.android.xmtrace.TraceConfigManager
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.util.FileUtils
import com.ximalaya.ting.kid.widget.CenteredTextView
import com.miroria.pad.tingkid.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback

/**
 * 图片裁剪
 */
class PhotoCropFragment : BaseLandscapeFragment(), UCropFragmentCallback {

    /**
     * Set in onViewCreated; it stays null if setup returns early, and the done and rotate buttons
     * then do nothing.
     */
    private var cropFragment: UCropFragment? = null

    /**
     * uCrop's progress notifications are ignored, so no loading view appears during cropping.
     */
    override fun loadingProgress(show: Boolean){

    }

    override fun shouldShowLoading(): Boolean{
        return   false
    }

    override fun getContentLayoutId() = R.layout.fragment_photo_crop

    override fun onCropFinish(result: UCropFragment.UCropResult) {
        // Result codes other than these two are ignored. Both branches assume uCrop always
        // supplies result data.
        when (result.mResultCode) {
            UCrop.RESULT_ERROR -> {
                val data = result.mResultData!!
                showCropError(data)
            }
            Activity.RESULT_OK -> {
                val data = result.mResultData!!
                handleCropOutput(data)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument bundle, source URI or cache file ends setup silently, leaving the
        // page without a crop child or button listeners.
        val arguments = arguments ?: return
        val sourceUri: Uri = arguments.getParcelable("crop_image_extra_source") ?: return
        val destinationUri: Uri = FileUtils.getCacheImageFile(activity, "crop_image_output_file.jpg")?.let {
            Uri.fromFile(it)
        } ?: return
        val uCrop = UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(4f, 3f)
                .withOptions(UCrop.Options().apply {
                    // 格式是 JPEG 还是 PNG
                    setCompressionFormat(Bitmap.CompressFormat.JPEG)
                    // 隐藏 缩放比例　和 旋转按钮
                    setHideBottomControls(true)
                    // 是否显示裁剪网格
                    setShowCropGrid(false)
                    // 裁剪框边界颜色，默认显示白色边界
                    setCropFrameColor(Color.TRANSPARENT)
                    // 设置手势支持
                    setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE)
                })

        // The intent is built only to carry the source, destination and options as extras for
        // getFragment.
        val intent = uCrop.getIntent(activity)
        val cropFragment = uCrop.getFragment(intent.extras).also { this.cropFragment = it }
        childFragmentManager.beginTransaction().run {
            replace(R.id.fl_container, cropFragment, "UCropFragment")
            commitAllowingStateLoss()
        }
        // Running the transaction at once attaches the crop child before any button can reach it.
        childFragmentManager.executePendingTransactions()

        view.findViewById<CenteredTextView>(com.ximalaya.ting.kid.R.id.ivCancel).setOnClickListener {
            val trace = TraceConfigManager.TraceBuilder()
            trace.setIdWithType(30030, "photo_crop")
            trace.put("currPage", "determine_photos")
            trace.send()
            setResultCode(Activity.RESULT_CANCELED)
            popBack2()
        }

        view.findViewById<CenteredTextView>(com.ximalaya.ting.kid.R.id.ivDone).setOnClickListener {
            // Disabled to block a second crop request. Nothing here re-enables it, so after a
            // failed crop the user has to leave the page, as the toast says.
            it.isClickable = false
            val trace = TraceConfigManager.TraceBuilder()
            trace.setIdWithType(30076, "photo_crop")
            trace.put("currPage", "determine_photos")
            trace.send()
            cropFragment?.cropAndSaveImage()
        }

        view.findViewById<ImageView>(com.ximalaya.ting.kid.R.id.ivRotate).setOnClickListener(
                GuardedClickListener(View.OnClickListener {
                    rotateByAngle(90)
                })
        )
    }

    override fun hasEnterAnimation() = false

    private fun showCropError(dataWithError: Intent) {
        // The error may be null, so a stack trace is printed only when one exists; the toast is
        // shown either way.
        val throwable = UCrop.getError(dataWithError)

        throwable?.printStackTrace()

        showToast2("修剪失败，请退出页面后重试")
    }

    private fun handleCropOutput(data: Intent) {
        // A missing output URI keeps the user on the page with a toast instead of returning a
        // result.
        UCrop.getOutput(data)?.let {
            val intent = Intent()
            intent.putExtra("crop_image_output_file.jpg", it)
            setResult(Activity.RESULT_OK, intent)
            popBack2()
        } ?: run {
            showToast2("修剪图片获取失败，请退出页面后重试")
        }
    }

    private fun rotateByAngle(angle: Int) {
        cropFragment?.let {
            try {
                // 通过反射调用 UCropFragment 的 rotateByAngle
                val rotateByAngle = it.javaClass.getDeclaredMethod("rotateByAngle", Int::class.java)
                rotateByAngle.isAccessible = true
                rotateByAngle.invoke(it, angle)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } ?: return
    }

}
