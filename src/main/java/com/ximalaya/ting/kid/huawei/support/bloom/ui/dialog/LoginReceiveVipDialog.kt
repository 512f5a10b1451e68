/*
 * Shows the log-in-for-VIP prompt as a dialog fragment with an untitled window on a transparent
 * background, and sets the window's size in onStart through DialogSizeHelper.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.huawei.support.bloom.dialog.DialogSizeHelper
import com.miroria.pad.tingkid.R

/**
 * Tells the user to log in to receive the Bloom VIP. The confirm button dismisses the dialog and
 * then runs the listener set through setConfirmClickListener; the close icon only dismisses.
 */
class LoginReceiveVipDialog : BaseDialogFragment() {

    /**
     * The listener lives only in this field and is not saved with the fragment's state, so a
     * dialog the system recreates has none and its confirm button only dismisses.
     */
    private var confirmClickListener: View.OnClickListener? = null

    fun setConfirmClickListener(listener: View.OnClickListener?) {
        this.confirmClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_login_receive_vip, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog's window exists, and runs again on every later start.
        DialogSizeHelper.setDialogSize(dialog, 380, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.tv_login_receive_vip).setOnClickListener {
            // The dialog is dismissed first and the listener runs after; with no listener set, the
            // button only dismisses.
            dismiss()
            confirmClickListener?.onClick(it)
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
    }
}
