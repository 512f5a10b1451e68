/*
 * Shows a caller-supplied View as a dialog whose window look is fixed when the fragment is built.
 * create() stores the view and options in private fields. onCreateView then sets the title
 * feature, outside-touch cancelling and the background, and returns the stored view.
 * onActivityCreated afterwards sizes and places the window. Dismissal is forwarded to an optional
 * listener.
 */
package com.talreto.common.android.lib.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.util.EyeColorHelper
import com.talreto.common.android.lib.util.ScaleAnimator

class ContentDialogFragment: DialogFragment() {
    companion object {

        /**
         * Nullable flags are later read with == true or ?: false, so null acts like false. The
         * backgroundType default of -1 behaves like null and falls to the default drawable.
         */
        fun create(
            content: View,
            backgroundType: Int? = -1,
            canceledOnTouchOutside:Boolean? = false,
            cancelable: Boolean = true,
            blurBackground:Boolean? = false,
            transparentBackground:Boolean? = false,
            params: ViewGroup.LayoutParams? = null,
            gravity: Int? = null
        ): ContentDialogFragment {
            return  ContentDialogFragment().apply {
                contentView = content
                this.backgroundType = backgroundType
                this.canceledOnTouchOutside = canceledOnTouchOutside
                setCancelable(cancelable)
                this.blurBackground = blurBackground
                this.transparentBackground = transparentBackground
                layoutParams = params
                this.gravity = gravity
            }
        }
    }

    private var contentView : View? = null

    private var backgroundType : Int? = null

    private var layoutParams: ViewGroup.LayoutParams? = null

    private var gravity: Int? = null

    private var blurBackground: Boolean? = false

    private var transparentBackground: Boolean? = false

    private var canceledOnTouchOutside:Boolean? = false

    private var viewCreatedCallback: (() -> Unit)? = null

    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun getDismissListener(): DialogInterface.OnDismissListener? {
        return dismissListener
    }

    fun showDialog(fm: FragmentManager, tag: String) {
        val ft = fm.beginTransaction()
        ft.add(this,  tag)
        ft.commit()
    }

    //Activity创建完成后调用
    override fun onActivityCreated(savedInstanceState:  Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 开启模糊背景时，对根视图进行处理
        if(blurBackground == true){
            contentView?.let { ScaleAnimator.resetView(it.rootView) }
        }

        // The attributes object is changed and then written back with setAttributes so the window
        // applies it. Width and height come from the given LayoutParams, otherwise WRAP_CONTENT,
        // and gravity defaults to CENTER.
        val wlp = dialog?.window?.attributes
        wlp?.width = layoutParams?.width?:  WindowManager.LayoutParams.WRAP_CONTENT
        wlp?.height = layoutParams?.height?:  WindowManager.LayoutParams.WRAP_CONTENT
        wlp?.gravity = gravity?:Gravity.CENTER
        dialog?.window?.setAttributes(wlp)


    }

    override fun  onCreateView(inflater: LayoutInflater, container:  ViewGroup?, savedInstanceState:  Bundle?): View? {
        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets that content only after onCreateView returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside?:  false)
        // transparentBackground takes priority over backgroundType. Type 0 also clears the dim
        // behind the dialog. Any other type, including null, uses the dialog_backgroud drawable.
        if(transparentBackground == true){
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }else when(backgroundType){
            0 -> {
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.window?.setDimAmount(0f)
            }
            else -> dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_backgroud)
        }
        // When EyeColorHelper reports its mode as on, getEyeColor(true) is laid over the whole
        // window as a foreground.
        if (EyeColorHelper.isBlueEyeOpen()) {
            dialog?.window?.decorView?.foreground = ColorDrawable(EyeColorHelper.getEyeColor(true))
        }

        // The returned view becomes the dialog content; it is null unless the fragment was made
        // through create().
        return contentView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreatedCallback?.invoke()
    }
}
