package com.ximalaya.ting.kid.widget.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;

/**
 * Delivers a button click of a dialog to the same receiver BaseDialogFragment uses: the target
 * fragment when it implements the callback, otherwise the host activity. The click listeners of
 * this package are separate classes and cannot call the protected dispatchDialogClick.
 */
final class DialogClickDispatcher {

    private DialogClickDispatcher() {
    }

    static void dispatch(BaseDialogFragment dialog, int which) {
        Fragment target = dialog.getTargetFragment();
        if (target instanceof BaseDialogFragmentCallback) {
            ((BaseDialogFragmentCallback) target).onDialogClick(dialog, which);
            return;
        }
        FragmentActivity activity = dialog.getActivity();
        if (activity instanceof BaseDialogFragmentCallback) {
            ((BaseDialogFragmentCallback) activity).onDialogClick(dialog, which);
        }
    }
}
