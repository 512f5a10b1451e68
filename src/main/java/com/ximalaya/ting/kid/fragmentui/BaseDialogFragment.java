/*
 * DialogFragment that reports show, cancel, dismiss and click events to a
 * BaseDialogFragmentCallback, taken from the target fragment first and otherwise from the hosting
 * activity. Its id comes only through attachTarget, because setTargetFragment is disabled. The id
 * is saved under "app:dialogId" and restored in onCreate. onStart sizes the window from
 * getDialogWidth and getDialogHeight, and the dialog itself is a WeakDialog.
 */
package com.ximalaya.ting.kid.fragmentui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.kid.fragmentui.weak.WeakDialog;

public class BaseDialogFragment extends DialogFragment {

    /**
     * -1 means no id, and in that case nothing is saved to the bundle.
     */
    private int dialogId = -1;

    protected 	int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected  int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * A target fragment wins only if it implements the callback. If neither target nor activity
     * does, this returns null and every event is dropped.
     */
    private BaseDialogFragmentCallback getCallback() {
        Fragment target = getTargetFragment();
        if (target != null && target instanceof BaseDialogFragmentCallback) {
            return (BaseDialogFragmentCallback) target;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseDialogFragmentCallback) {
            return (BaseDialogFragmentCallback) activity;
        }

        return null;
    }

    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void dispatchDialogClick(int which) {
        BaseDialogFragmentCallback callback = getCallback();
        if (callback != null) {
            callback.onDialogClick(this, which);
        }
    }

    @Override
    @Deprecated
    public final void setTargetFragment(Fragment fragment, int requestCode) {
        // use attachTarget instead
    }

    /**
     * Stores requestCode both as the framework request code and as dialogId.
     */
    void attachTarget(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
        dialogId = requestCode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        BaseDialogFragmentCallback callback = getCallback();
        if (callback != null) {
            callback.onDialogCancel(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current value when the key is absent.
            dialogId = savedInstanceState.getInt("app:dialogId", dialogId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new WeakDialog(requireContext(), getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BaseDialogFragmentCallback callback = getCallback();
        if (callback != null) {
            callback.onDialogDismiss(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogId != -1) {
            outState.putInt("app:dialogId", dialogId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is created, so the size is applied here on each
        // start.
        if (null != getDialog() && null != getDialog().getWindow()) {
            getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
        }
        BaseDialogFragmentCallback callback = getCallback();
        if (callback != null) {
            callback.onDialogShow(this);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // Removing first in the same transaction lets an already added instance be added again
        // under the tag. commitAllowingStateLoss does not throw after state is saved.
        ft.remove(this);
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
