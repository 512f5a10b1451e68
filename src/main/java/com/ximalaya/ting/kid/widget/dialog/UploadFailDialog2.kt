/*
 * A non-cancelable upload dialog that switches between a re-upload prompt and an uploading notice.
 * Callers may switch state before or after the view exists. Each switch records uploadState first
 * and only touches views that are present, and onViewCreated replays the recorded state. The close
 * icon cancels the dialog, and confirm is handed to the base class's click dispatch.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment

class UploadFailDialog2 : BaseDialogFragment() {
    /**
     * 0 selects the re-upload prompt and 1 the uploading notice; any other value leaves the layout
     * as inflated.
     */
    private var uploadState: Int = 0

    fun showReUploadInfo() {
        uploadState = 0
        view?.apply {
            // 避免空指针
            if (findViewById<View>(R.id.viewLine) != null) {
                findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llBtn).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvInfo).text =
                    getString(com.miroria.pad.tingkid.R.string.re_upload_info)
            }
        }
    }

    /**
     * Hides the divider, button row and close icon, leaving the info text to show the uploading
     * message.
     */
    fun showUploading() {
        uploadState = 1
        view?.apply {
            if (findViewById<View>(R.id.viewLine) != null) {
                findViewById<View>(R.id.viewLine).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llBtn).visibility = View.GONE
                findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
                findViewById<TextView>(R.id.tvInfo).text =
                    getString(com.miroria.pad.tingkid.R.string.on_upload)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_upload_fail, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener { onCloseClick(it) }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener { onConfirmClick(it) }

        setCancelable(false)
        // Applies whatever state was set before the view existed; for example, showUploading()
        // called right after show() sets 1, and this branch then hides the controls.
        if (uploadState == 0) {
            showReUploadInfo()
        } else if (uploadState == 1) {
            showUploading()
        }
    }

    private fun onCloseClick(view: View) {
        // cancel() rather than dismiss(), so the dialog's cancel listener runs as well.
        dialog?.cancel()
    }

    private fun onConfirmClick(view: View) {
        dispatchDialogClick(-1)
    }

    companion object Factory {
        fun newInstance(): UploadFailDialog2 {
            return UploadFailDialog2()
        }
    }

}
