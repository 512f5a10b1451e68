package com.ximalaya.ting.kid.widget.dialog.baby

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.util.DialogUtil

/**
 * Asks whether a child really should be deleted. Confirm hands over to the listener (which goes
 * on to the parent check); cancel just closes.
 */
class BabyDeleteDialog : BaseDialogFragment() {
    /**
     * Set only through show() and not saved, so a recreated dialog's confirm just dismisses.
     */
    var clickListener: View.OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_baby_delete, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Sizing is applied in onStart, once the dialog window exists and is shown.
        DialogUtil.setDialogSize(dialog, 380, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Closes only through its buttons.
        setCancelable(false)
        view.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            onConfirmClick(it)
        }
        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun onConfirmClick(view: View) {
        // The listener runs before dismissal.
        clickListener?.onClick(view)
        dismissAllowingStateLoss()
    }

    companion object {
        fun show(fragmentActivity: FragmentActivity, listener: View.OnClickListener?) {
            val dialog = BabyDeleteDialog()
            dialog.clickListener = listener
            dialog.show(fragmentActivity.supportFragmentManager, "BabyDeleteDialog")
        }
    }
}
