/*
 * Shows a bottom sheet for one record whose id the caller puts in trackId before showing. The
 * remove button passes that id to listener and dismisses, while cancel only dismisses.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment2
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.bottom_sheet_remove_record.*

class RecordMoreDialog : BaseDialogFragment2() {

    interface RecordMoreListener {
        fun onRemove(trackId: Long)
    }

    var listener: RecordMoreListener? = null

    // Stays 0 if never assigned, and that 0 is what onRemove then receives.
    var trackId: Long = 0L

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val params = dialog?.window?.attributes
        // Bottom gravity is applied only when the dialog and its window already exist.
        params?.gravity = Gravity.BOTTOM

        return inflater.inflate(R.layout.bottom_sheet_remove_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvRemoveRecord.setOnClickListener {
            listener?.onRemove(trackId)
            dismissAllowingStateLoss()
        }

        tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

}
