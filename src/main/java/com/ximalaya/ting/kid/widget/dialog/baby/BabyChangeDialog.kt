/*
 * Asks the user to confirm switching the active child account. Two bullet messages, each with a
 * highlighted tail phrase, explain what switches and what stays shared. show() stores the caller's
 * listener and shows the dialog. Confirm runs that listener and then dismisses, while cancel only
 * dismisses. The dialog ignores back and outside taps, so these two buttons are its only exits.
 */
package com.ximalaya.ting.kid.widget.dialog.baby

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.util.DialogUtil
import com.ximalaya.ting.kid.widget.LeadingDotTextView

class BabyChangeDialog : BaseDialogFragment() {
    /**
     * Held only in this field; a dialog recreated by the framework has no listener, and confirm
     * then only dismisses.
     */
    var clickListener: View.OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the view is returned for the dialog to host rather than being
        // added to container.
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_baby_change, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Set after super.onStart() has shown the dialog, so its window exists.
        DialogUtil.setDialogSize(dialog, 380, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removes the default window background so the layout's own background is what shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        view.apply {
            bindMessages()
        }
    }


    private fun bindMessages() {
        val fullViewGroup = requireView()
        fullViewGroup.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            onConfirmClick(it)
        }
        fullViewGroup.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            onCancelClick(it)
        }

        // The lead-in is 7 characters and the tail 23. The size, color and bold spans therefore
        // each run from 30 − 23 = 7 to 30, covering the whole tail including its leading space.
        val tvDialogMessage1 = fullViewGroup.findViewById<LeadingDotTextView>(R.id.tvDialogMessage1)
        var msg = SpannableStringBuilder()

        msg.append("切换孩子账号后")
        msg.append(" 内容播放记录和知识进程的解锁记录也会同步切换")
        msg.setSpan(
            AbsoluteSizeSpan(16, true),
            msg.length - " 内容播放记录和知识进程的解锁记录也会同步切换".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msg.setSpan(
            ForegroundColorSpan(0xFFFF5100.toInt()),
            msg.length - " 内容播放记录和知识进程的解锁记录也会同步切换".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msg.setSpan(
            StyleSpan(Typeface.BOLD),
            msg.length - " 内容播放记录和知识进程的解锁记录也会同步切换".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvDialogMessage1.text = SpannedString(msg)

        val tvDialogMessage2 = fullViewGroup.findViewById<LeadingDotTextView>(R.id.tvDialogMessage2)
        msg = SpannableStringBuilder()
        // Same pattern: a 20-character lead-in and an 11-character tail give spans from 20 to 31.
        msg.append("切换后的孩子仍然可以享受该用户账号购买的")
        msg.append(" VIP权益和收费内容")
        msg.setSpan(
            AbsoluteSizeSpan(16, true),
            msg.length - " VIP权益和收费内容".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msg.setSpan(
            ForegroundColorSpan(0xFFFF5100.toInt()),
            msg.length - " VIP权益和收费内容".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msg.setSpan(
            StyleSpan(Typeface.BOLD),
            msg.length - " VIP权益和收费内容".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvDialogMessage2.text = SpannedString(msg)
    }

    private fun onConfirmClick(view: View) {
        clickListener?.onClick(view)
        dismissAllowingStateLoss()
    }

    private fun onCancelClick(view: View) {
        // Dismisses without calling clickListener.
        dismissAllowingStateLoss()
    }

    companion object Factory {
        /**
         * "BabyChangeDialog" is the fragment tag the dialog is added under.
         */
        fun show(fragmentActivity: FragmentActivity, listener: View.OnClickListener?) {
            val dialog = BabyChangeDialog()
            dialog.clickListener = listener
            dialog.show(fragmentActivity.supportFragmentManager, "BabyChangeDialog")
        }
    }

}
