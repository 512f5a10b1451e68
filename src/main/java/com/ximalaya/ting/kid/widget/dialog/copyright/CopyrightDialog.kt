package com.ximalaya.ting.kid.widget.dialog.copyright

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.miroria.pad.tingkid.R

/**
 * Instances are meant to come from newInstance, which also sends the page-view event; the
 * framework uses the public constructor when it recreates the dialog.
 */
class CopyrightDialog : BaseDialogFragment(), ICopyrightExecute {
    /**
     * Assigned in onViewCreated; reading it before then throws.
     */
    private lateinit var tvContent: TextView

    /**
     * Both stay null unless set, and a null action means the click only dismisses. They live only
     * in fields, so a recreated dialog has neither.
     */
    private var positiveRunnable: Runnable? = null
    private var negativeRunnable: Runnable? = null

    override fun getDialogWidth(): Int {
        // dpToPx turns the dp width for the current orientation into pixels.
        return ScreenUtils.dpToPx(context, if (isLandscape) 360F else 280F)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val baseActivity: BaseActivity = if (requireActivity() is BaseActivity) {
            requireActivity() as BaseActivity
        } else {
            TingApplication.getInstance().currentActivity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_copyright, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back and outside taps are ignored, so only the two click handlers below close the
        // dialog.
        setCancelable(false)
        tvContent = view.findViewById(R.id.tvContent)
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            onPositiveClick(it)
        }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onNegativeClick(it)
        }

        val content =
            SpannedString(getString(R.string.copyright_maybe_incomplete))

        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = content
    }

    override fun setNegativeExecuteRunnable(runnable: Runnable) {
        negativeRunnable = runnable
    }

    override fun setPositiveExecuteRunnable(runnable: Runnable) {
        positiveRunnable = runnable
    }

    private fun onPositiveClick(view: View) {
        // The action runs before dismiss(), while the dialog is still showing.
        positiveRunnable?.run()
        dismiss()
    }

    private fun onNegativeClick(view: View) {
        negativeRunnable?.run()
        dismiss()
    }

    companion object Factory {
        fun newInstance(): CopyrightDialog {
            // The page-view event is sent on every call, whether or not the dialog is then shown.
            Event().setServiceId("PageView")
                .setCurItem(Event.Item().setModule("copyright").setItem("pay")).send()
            // An empty arguments bundle; nothing is read from it in this class.
            val args = Bundle()
            val copyrightDialog = CopyrightDialog()
            copyrightDialog.arguments = args
            return copyrightDialog
        }
    }

}
