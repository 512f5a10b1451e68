/*
 * Shows a non-cancelable dialog in one of two states: upload failed, with close and confirm
 * buttons, or uploading, with those controls hidden. showFailState and showUploadingState record
 * uploadState even before the view exists, and onViewCreated applies the recorded state once the
 * layout is in place. onResume sizes the window by orientation and applies fullscreen system-UI
 * flags each time it resumes.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.ting.kid.R.id
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.util.DensityUtil
import com.ximalaya.ting.kid.util.WindowUtils
import com.miroria.pad.tingkid.R

class UploadFailDialog :
    BaseDialogFragment() {
    /**
     * 0 selects the failed state and 1 the uploading state; onViewCreated ignores any other value.
     */
    private var uploadState: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        WindowUtils.setStatusBarTransparent(activity)
        return inflater.inflate(R.layout.dialog_upload_fail, container)
    }

    override fun onResume() {
        super.onResume()
        // Runs in every onResume, so the width, 360dp in landscape and 300dp in portrait, and the
        // fullscreen flags are reapplied after each resume.
        dialog?.window?.apply {
            setLayout(
                DensityUtil.dp2px(
                    requireContext(),
                    if (isLandscape()) {
                        360f
                    } else {
                        300f
                    }
                ), ViewGroup.LayoutParams.WRAP_CONTENT
            )
            decorView.applyFullscreenFlags()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener(::onCloseClick)
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener(::onConfirmClick)
        // Back and outside taps no longer dismiss, so in the uploading state, with the close icon
        // hidden, the dialog stays up until code closes it.
        isCancelable = false

        when (uploadState) {

            0 -> {
                showFailState()
            }

            1 -> {
                showUploadingState()
            }

        }

    }

    private fun View.applyFullscreenFlags() {
        // On KITKAT and later, IMMERSIVE_STICKY is added so the system bars hide again after the
        // user reveals them; older levels get the same flags without it.
        systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    private fun onCloseClick(v: View) {
        // Cancels explicitly, since isCancelable is false and this icon is the user's only way
        // out.
        dialog?.cancel()
    }

    private fun onConfirmClick(v: View) {
        // Reports -1 to dispatchDialogClick and leaves the dialog open.
        dispatchDialogClick(-1)
    }

    fun showFailState() {
        uploadState = 0
        // Before the view exists, only the state is recorded, and onViewCreated applies it later.
        if (view == null) return
        if (requireView().findViewById<View?>(R.id.viewLine) == null) return
        requireView().findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llBtn).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvInfo).text = getString(R.string.re_upload_info)
    }

    fun showUploadingState() {
        uploadState = 1
        if (view == null) return
        if (requireView().findViewById<View?>(R.id.viewLine) == null) return
        requireView().findViewById<View>(R.id.viewLine).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llBtn).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvInfo).text = getString(R.string.on_upload)
    }

    companion object {

        fun create(): UploadFailDialog {
            val instance = UploadFailDialog()
            return instance
        }
    }
}
