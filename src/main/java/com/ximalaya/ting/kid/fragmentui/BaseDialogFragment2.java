package com.ximalaya.ting.kid.fragmentui;

import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A plain dialog fragment whose window takes the size given by getDialogWidth and
 * getDialogHeight each time it starts.
 */
public class BaseDialogFragment2 extends DialogFragment {

    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != getDialog() && null != getDialog().getWindow()) {
            getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
        }
    }
}
