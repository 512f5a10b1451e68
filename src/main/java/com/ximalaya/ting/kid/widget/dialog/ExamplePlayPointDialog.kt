/*
 * Shows a fixed-size prompt that asks whether the preceding content was understood, with one
 * button to replay and one to continue. The caller builds it with newInstance, then supplies a
 * Callback and the position to replay from through the setters before showing it. These values are
 * kept only in fields, not in the arguments bundle. Each button dismisses the dialog and then
 * calls the matching Callback method.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment

class ExamplePlayPointDialog : BaseDialogFragment() {

    /**
     * Null means a click only dismisses the dialog, because both handlers call through a safe
     * call.
     */
    private var callback : Callback? = null

    interface Callback {
        fun onContinueClick()
        fun onReplayPartClick(prePosition: Int)
    }

    /**
     * Passed unchanged to onReplayPartClick, and stays 0 unless setPrePosition is called.
     */
    private var prePosition = 0

    /**
     * The size is given in dp and converted to pixels for the screen density, so the dialog is 263
     * by 429 dp.
     */
    override fun getDialogHeight(): Int {
        return DensityUtils.dp2px(263f)
    }

    override fun getDialogWidth(): Int {
        return DensityUtils.dp2px(429f)
    }

    companion object {
        /**
         * The arguments bundle is empty, so the callback and position must be set through the
         * setters afterwards.
         */
        fun newInstance() : ExamplePlayPointDialog {
            val arg = Bundle()
            val dialog = ExamplePlayPointDialog()
            dialog.arguments = arg
            return dialog
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setPrePosition(prePosition: Int) {
        this.prePosition = prePosition
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_example_playpoint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The transparent window background leaves only the layout's own shape visible. Setting
        // isCancelable to false stops back presses and outside taps from closing the dialog, so
        // one of the two buttons must be used.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isCancelable = false
        val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
        val builder = SpannableStringBuilder()
        builder.append("前面的内容，你学会了吗。如果有疑问，可以点击")

        // Each phrase gets fresh span objects, because setting a span instance that is already
        // attached would move its range rather than add a second one. start is recorded before the
        // append, so the spans cover exactly the appended phrase.
        val replayTextSpanArr = arrayOf<Any>(ForegroundColorSpan(Color.parseColor("#EC5F2A")), StyleSpan(Typeface.BOLD))
        var start = builder.length
        builder.append("“再播放一次”")
        replayTextSpanArr.forEach {
            // With INCLUSIVE_EXCLUSIVE, text later appended at the end does not inherit the style,
            // so the sentence text that follows stays plain.
            builder.setSpan(it, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        builder.append("。如果学会了，可以点击")
        val continueTextSpanArr = arrayOf<Any>(ForegroundColorSpan(Color.parseColor("#EC5F2A")), StyleSpan(Typeface.BOLD))
        start = builder.length
        builder.append("“继续播放”")
        continueTextSpanArr.forEach {
            builder.setSpan(it, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        builder.append("。")
        // The builder is copied into an immutable SpannedString before it is shown.
        tvContent.text = SpannedString(builder)

        requireView().findViewById<Button>(R.id.btnReplay).apply {
            setOnClickListener { v: View -> handleReplayClick(this@ExamplePlayPointDialog, v) }
        }
        requireView().findViewById<Button>(R.id.btnContinue).apply {
            setOnClickListener { v: View -> handleContinueClick(this@ExamplePlayPointDialog, v) }
        }
    }


    /**
     * Dismisses first and then reports the stored prePosition, so the host acts after dismissal
     * has been requested.
     */
    private fun handleReplayClick(dialog: ExamplePlayPointDialog, v: View) {
        dialog.dismiss()
        dialog.callback?.onReplayPartClick(dialog.prePosition)
    }

    private fun handleContinueClick(dialog: ExamplePlayPointDialog, v: View) {
        dialog.dismiss()
        dialog.callback?.onContinueClick()
    }
}
