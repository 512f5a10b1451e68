/*
 * A modal prompt that asks whether to abandon a recording. Confirm reports
 * DialogInterface.BUTTON_POSITIVE and cancel reports BUTTON_NEGATIVE, both through
 * dispatchDialogClick, and the dialog then dismisses itself. The layout is inflated in
 * onCreateView and the buttons are wired in onViewCreated. Back presses and outside taps are
 * switched off, so the two buttons are the only way out.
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
import android.widget.Button;

import androidx.annotation.Nullable;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

/**
 * 放弃录音对话框
 */

public class AbandonRecordDialog extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;

    /**
     * One listener serves both buttons and tells them apart by view id; a click from any other id
     * does nothing and leaves the dialog open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.btn_confirm) {
                // The choice is dispatched before dismiss is called, so the host's handler runs
                // while the dialog is still showing.
                dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
                dismiss();
            } else if (id == R.id.btn_cancel) {
                dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so it is done here, ahead of
        // inflation; the transparent background lets the layout draw its own shape.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_rerecord_abandon, container);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        initViews(rootView);
    }

    private void initViews(View rootView) {

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        cancelButton = rootView.findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // With cancel disabled, every exit passes through a button and so reaches
        // dispatchDialogClick.
        setCancelable(false);
    }
}
