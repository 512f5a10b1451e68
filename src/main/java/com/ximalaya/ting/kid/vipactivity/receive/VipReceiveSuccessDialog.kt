/*
 * Shows an untitled dialog that tells the user a VIP benefit was received, with the stored VIP
 * type inserted into its tip text. The layout is inflated into a transparent window and sized once
 * the dialog starts. The confirm button and the close icon both just dismiss it. Each resume and
 * each pause reports the same trace event, tagged with the current trigger type from
 * VipActivityManager.
 */
package com.ximalaya.ting.kid.vipactivity.receive

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.kid.vipactivity.VipActivityManager
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.util.DialogUtil
import com.miroria.pad.tingkid.R

class VipReceiveSuccessDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both calls go through the nullable dialog, so they do nothing when the fragment has no
        // dialog. The transparent background leaves the inflated layout to define what is visible.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_vip_receive_success, container, false)
    }

    override fun onPause() {
        super.onPause()
        // This fires on every pause, so a dialog that is hidden and shown again reports the event
        // again.
        TraceReporter.reportTraceEvent(TraceEvent.TV_VIP_RECEIVE_SUCCESS_DIALOG, Pair("extValue", VipActivityManager.getTriggerType()))
    }

    override fun onResume() {
        super.onResume()
        TraceReporter.reportTraceEventCode(TraceEvent.TV_VIP_RECEIVE_SUCCESS_DIALOG, Pair("extValue", VipActivityManager.getTriggerType()))
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, once the dialog has been created, and it repeats on every
        // start.
        DialogUtil.setDialogSize(dialog, 380, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvTip = requireView().findViewById<TextView>(R.id.tv_vip_tip)!!
        // getVipType gives "" when no VIP type is stored.
        tvTip.text = String.format("星河童听%s会员权益", VipActivityManager.getVipType())
        requireView().findViewById<Button>(R.id.tv_determine)!!
                .setOnClickListener {onDetermineClicked(it)}
        requireView().findViewById<ImageView>(R.id.iv_close)!!
                .setOnClickListener {onCloseClicked(it)}
    }

    private fun onDetermineClicked(view: View) {
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
