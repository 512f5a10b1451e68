/*
 * Shows a non-cancelable notice about adding a child account, with two bullet messages whose
 * trailing phrase is enlarged, bolded and colored. show() builds the dialog, stores the caller's
 * listener and adds the dialog to the activity's fragment manager. On confirm, the listener runs
 * first and the dialog then dismisses itself.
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

class BabyAddDialog : BaseDialogFragment() {
    /**
     * Set only through show(). It is not kept in arguments, so after the framework recreates the
     * dialog it is null and confirm just dismisses.
     */
    var clickListener: View.OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_baby_add, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Sized after super.onStart() has shown the dialog, so the window being sized already
        // exists.
        DialogUtil.setDialogSize(dialog, 380, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window's default background so only the inflated layout draws.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back and outside taps do nothing; confirm is the only way out.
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

        // Each span starts at msg.length minus the tail's length, so it must be set right after
        // the tail is appended. Here the lead-in is 12 characters and the tail 24, so all three
        // spans cover 12 to 36.
        val tvDialogMessage1 = fullViewGroup.findViewById<LeadingDotTextView>(R.id.tvDialogMessage1)
        var msg = SpannableStringBuilder()

        msg.append("每个孩子的账号拥有独立的")
        msg.append(" 基础信息 / 播放记录 / 知识进程的解锁记录")
        msg.setSpan(
            AbsoluteSizeSpan(16, true),
            msg.length - " 基础信息 / 播放记录 / 知识进程的解锁记录".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // 0xFFFF5100 is an opaque ARGB color; the literal is a Long in Kotlin, hence toInt().
        msg.setSpan(
            ForegroundColorSpan(0xFFFF5100.toInt()),
            msg.length - " 基础信息 / 播放记录 / 知识进程的解锁记录".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msg.setSpan(
            StyleSpan(Typeface.BOLD),
            msg.length - " 基础信息 / 播放记录 / 知识进程的解锁记录".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Freezes the builder into an immutable copy, so reusing msg below leaves this text
        // unchanged.
        tvDialogMessage1.text = SpannedString(msg)

        val tvDialogMessage2 = fullViewGroup.findViewById<LeadingDotTextView>(R.id.tvDialogMessage2)
        msg = SpannableStringBuilder()
        msg.append("同账号下的多个孩子共同享受")
        msg.append(" 购买的VIP权益 / 购买的专辑内容（包括打卡返现）")
        msg.setSpan(
            AbsoluteSizeSpan(16, true),
            msg.length - " 购买的VIP权益 / 购买的专辑内容（包括打卡返现）".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msg.setSpan(
            ForegroundColorSpan(0xFFFF5100.toInt()),
            msg.length - " 购买的VIP权益 / 购买的专辑内容（包括打卡返现）".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        msg.setSpan(
            StyleSpan(Typeface.BOLD),
            msg.length - " 购买的VIP权益 / 购买的专辑内容（包括打卡返现）".length,
            msg.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvDialogMessage2.text = SpannedString(msg)
    }

    /**
     * dismissAllowingStateLoss() does not throw if the activity state has already been saved.
     */
    private fun onConfirmClick(view: View) {
        clickListener?.onClick(view)
        dismissAllowingStateLoss()
    }

    companion object Factory {
        fun show(fragmentActivity: FragmentActivity, listener: View.OnClickListener?) {
            val dialog = BabyAddDialog()
            dialog.clickListener = listener
            dialog.show(fragmentActivity.supportFragmentManager, "BabyAddDialog")
        }
    }

}
