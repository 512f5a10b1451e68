/*
 * Shows a permission-guide dialog built from a library layout. Each of its views is styled from
 * the optional ResourceIds stored through setListener, or from the library defaults. Confirm
 * dismisses the dialog and opens the app settings through PermissionUtils, while close only
 * dismisses it. The resource set is kept in the object and read on every show, so setListener must
 * be called before showPermissionDialog to take effect, and it applies to every later dialog.
 */
package com.talreto.common.android.lib.util

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.widget.ContentDialogFragment

object DialogUtil {
/**
 * Optional resource overrides shared by all later showPermissionDialog calls; when null, every
 * view gets its library default.
 */
private var listener: ResourceIds? = null

/**
 * 创建提示开启权限的弹窗
 */
fun showPermissionDialog(
    activity: FragmentActivity,
    title: CharSequence, content: CharSequence
): DialogFragment {
    val container = View.inflate(activity,
        com.talreto.common.android.lib.R.layout.qcommon_dialog_permission_guide, null)
    val permissionDialog = ContentDialogFragment.create(
        content = container
        , canceledOnTouchOutside = true
        , cancelable = true,
    )
    val contentTV = container.findViewById<TextView>(com.talreto.common.android.lib.R.id.tvContent)
    val titlE = container.findViewById<TextView>(com.talreto.common.android.lib.R.id.title)
    val closeIV = container.findViewById<View>(com.talreto.common.android.lib.R.id.closeIv)
    val confirmBtn = container.findViewById<TextView>(com.talreto.common.android.lib.R.id.confirmBtn)
    contentTV.text = content
    titlE.text = title
    // Each block below chooses one resource. The override is used only when the ResourceIds is set
    // and its id is neither null nor 0; otherwise the library style or drawable applies. senaryId
    // sets the title text appearance.
    listener.let {
        if (it != null && it.senaryId != null && it.senaryId != 0) {
            titlE.setTextAppearance(it.senaryId!!)
        } else {
            titlE.setTextAppearance(com.talreto.common.android.lib.R.style.DefaultPermissionTipTitle)
        }
    }
    listener.let {
        if (it != null && it.quaternaryId != null && it.quaternaryId != 0) {
            contentTV.setTextAppearance(it.quaternaryId!!)
        } else {
            contentTV.setTextAppearance(com.talreto.common.android.lib.R.style.DefaultPermissionTipContent)
        }
    }
    listener.let {
        if (it != null && it.tertiaryId != null && it.tertiaryId != 0) {
            confirmBtn.setTextAppearance(it.tertiaryId!!)
        } else {
            confirmBtn.setTextAppearance(com.talreto.common.android.lib.R.style.DefaultPermissionConfirmBtn)
        }
    }
    // primaryId, secondaryId and quinaryId are background resources for the close icon, the
    // confirm button and the whole container, while tertiaryId and quaternaryId above are text
    // appearances.
    listener.let {
        if (it != null && it.primaryId != null && it.primaryId != 0) {
            closeIV.setBackgroundResource(it.primaryId!!)
        } else {
            closeIV.setBackgroundResource(com.talreto.common.android.lib.R.drawable.qcommon_dialog_permission_ic_close)
        }
    }
    listener.let {
        if (confirmBtn != null) {
            if (it != null && it.secondaryId != null && it.secondaryId != 0) {
                confirmBtn.setBackgroundResource(it.secondaryId!!)
            } else {
                confirmBtn.setBackgroundResource(com.talreto.common.android.lib.R.drawable.qcommon_selector_bg_button)
            }
        }
    }
    listener.let {
        if (it != null && it.quinaryId != null && it.quinaryId != 0) {
            container.setBackgroundResource(it.quinaryId!!)
        } else {
            container.setBackgroundResource(com.talreto.common.android.lib.R.drawable.qcommon_dialog_permission_shape_drawable)
        }
    }
    confirmBtn.setOnClickListener { v ->
        onConfirmClick(
            permissionDialog,
            activity, v
        )
    }
    closeIV.setOnClickListener { v -> onCloseClick(permissionDialog, v) }
    // The dialog is shown before it is returned, so the caller gets a live handle it can dismiss.
    permissionDialog.showDialog(activity.supportFragmentManager, "javaClass")
    return permissionDialog
}

private fun onConfirmClick(
    permissionDialog: DialogFragment,
    activity: FragmentActivity,
    view: View
) {
    // Dismissing first means the dialog is no longer showing when the user comes back from the
    // settings screen.
    permissionDialog.dismiss()
    PermissionUtils.openAppSettings(activity)
}

private fun onCloseClick(permissionDialog: DialogFragment, view: View) {
    permissionDialog.dismiss()
}

/**
 * Passing null clears the overrides so later dialogs use the defaults; dialogs already shown keep
 * their styling.
 */
fun setListener(resourceIds: ResourceIds?) {
    listener = resourceIds
}
}
