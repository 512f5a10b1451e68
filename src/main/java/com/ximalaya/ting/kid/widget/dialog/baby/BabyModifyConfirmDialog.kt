package com.ximalaya.ting.kid.widget.dialog.baby

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.util.DialogUtil

/**
 * Warns that the child's changes are not saved yet. Confirm keeps editing, cancel leaves without
 * saving; what each does is up to the listeners, which are also responsible for closing it.
 */
class BabyModifyConfirmDialog : BaseDialogFragment() {

    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null

    fun setConfirmListener(listener: View.OnClickListener?) {
        confirmListener = listener
    }

    fun setCancelListener(listener: View.OnClickListener?) {
        cancelListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_baby_modify_confirm, container, false)
    }

    override fun onStart() {
        super.onStart()
        DialogUtil.setDialogSize(dialog, 380, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        view.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            confirmListener?.onClick(it)
        }
        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            cancelListener?.onClick(it)
        }
    }
}
