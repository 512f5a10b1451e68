/*
 * Shows a fixed-width dialog with a transparent background that switches between a detailed view
 * and a simple view. showDetails and hideDetails record the mode in state and, once the view
 * exists, toggle the divider, the button row and the close icon and swap the info text.
 * onViewCreated replays the recorded mode, so either method can be called before the dialog is
 * shown. The close icon and the confirm button each report their click through dispatchDialogClick
 * and then dismiss. Back presses and outside taps cannot cancel the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.util.DensityUtil
import com.ximalaya.ting.kid.util.WindowUtils

class ExampleUploadDialog: BaseDialogFragment() {
    /**
     * Mode to render: 0 shows details and 1 hides them. onViewCreated ignores any other value and
     * leaves the layout as inflated.
     */
    private var state = 0

    fun showDetails(){
        state = 0
        // Checks the view first, so a call made before onCreateView only records state. Once this
        // passes, the requireView calls below cannot throw.
        if (view?.findViewById<View>(R.id.viewLine) != null) {
            requireView().findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llBtn).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvInfo).text = getString(R.string.detail_content)
        }
    }

    fun hideDetails(){
        state = 1
        if (view?.findViewById<View>(R.id.viewLine) != null) {
            requireView().findViewById<View>(R.id.viewLine).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llBtn).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvInfo).text = getString(R.string.simple_content)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested before inflation because a window feature must be set before content is added.
        // This assumes the dialog already exists.
        dialog !!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog !!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        WindowUtils.lockLandscape(activity)

        return inflater.inflate(R.layout.dialog_upload_example, container)
    }

    override fun onResume() {
        super.onResume()
        val window = dialog !!.window
        if (window != null) {
            // Width is 300dp converted to pixels at the device density, so it becomes 600px at
            // density 2.0. Height wraps the content.
            window.setLayout(DensityUtil.dpToPx(context !!, 300F), WindowManager.LayoutParams.WRAP_CONTENT)
            setImmersive(window.decorView)
        }
    }

    companion object {
        fun create(): ExampleUploadDialog {
            return ExampleUploadDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dispatchDialogClick(Dialog.BUTTON_NEGATIVE)

            dismissAllowingStateLoss()

        }

        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener{
            dispatchDialogClick(Dialog.BUTTON_POSITIVE)
            dismissAllowingStateLoss()
        }

        isCancelable = false

        // Applies a mode set before the view existed, such as a hideDetails call made right after
        // create().
        when(state){
            0 ->{
                showDetails()
            }
            1 ->{
                hideDetails()
            }
        }

    }

    private fun setImmersive(decorView: View) {
        var uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        // Sticky immersive mode lets bars that were swiped in hide again. It is added only on API
        // 19 and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        decorView.systemUiVisibility = uiOptions
    }

    override fun onDestroyView(){
        super.onDestroyView()
    }

}
