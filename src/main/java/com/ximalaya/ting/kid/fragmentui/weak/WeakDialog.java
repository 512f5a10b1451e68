/*
 * A BaseImmersiveNavigationDialog whose cancel, dismiss and show setters wrap each listener
 * through WeakListeners before passing it to the superclass, so the dialog holds those listeners
 * only weakly.
 */
package com.ximalaya.ting.kid.fragmentui.weak;

import android.content.Context;
import android.content.DialogInterface;

import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;

public class WeakDialog extends BaseImmersiveNavigationDialog {

    public WeakDialog(Context context) {
        super(context);
    }

    public WeakDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // A listener with no other strong reference, such as an inline lambda, can be collected
        // soon after this call and then never fire, so the caller must keep it referenced; a null
        // listener becomes a wrapper that does nothing.
        super.setOnCancelListener(WeakListeners.wrapCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(WeakListeners.wrapDismissListener(listener));
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(WeakListeners.wrapShowListener(listener));
    }
}
