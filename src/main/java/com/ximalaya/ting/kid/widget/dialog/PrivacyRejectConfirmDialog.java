/*
 * Confirms a rejection of the privacy policy with two buttons. Each forwards BUTTON_POSITIVE or
 * BUTTON_NEGATIVE through dispatchDialogClick and then dismisses. The untitled, transparent-backed
 * view is inflated in onCreateView, its buttons are wired in onViewCreated, and its width comes
 * from getDialogWidth.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

public class PrivacyRejectConfirmDialog extends BaseDialogFragment {

    private View.OnClickListener clickListener = v -> onButtonClick(v);

    private void onButtonClick(View view) {
        int id = view.getId();

        if (id == R.id.button_positive) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
        } else if (id == R.id.button_negative) {
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        }
    }

    @Override
    protected int getDialogWidth() {
        // Uses 360 dp when isLandscape() is true and 280 dp otherwise, converted to pixels by
        // DensityUtil.
        return DensityUtil.dp2px(getContext(), isLandscape() ? 360F : 280F);
    }

    /**
     * Final and empty, so any Bundle passed here never reaches the fragment and subclasses cannot
     * change that.
     */
    @Override
    @Deprecated
    public final void setArguments(Bundle args) {
        // do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_privacy_reject_confirm, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.button_negative).setOnClickListener(clickListener);
        view.findViewById(R.id.button_positive).setOnClickListener(clickListener);
    }

}
