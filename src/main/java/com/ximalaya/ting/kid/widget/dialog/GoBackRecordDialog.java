/*
 * Two-button dialog on a fixed layout in which only cancel is reported, as BUTTON_NEGATIVE;
 * confirm just dismisses without dispatching. onViewCreated wires both buttons to one listener and
 * makes the dialog non-cancelable, so only the buttons close it.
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

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class GoBackRecordDialog extends BaseDialogFragment {
    private Button confirmButton;
    private Button cancelButton;

    private void bindViews(View view) {
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        setCancelable(false);
    }

    private View.OnClickListener clickListener = (View v) -> onButtonClick(v);

    /**
     * Here confirm is silent and cancel reports, so callers must listen for BUTTON_NEGATIVE to
     * learn the user's choice.
     */
    private void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            dismiss();
        } else if (id == R.id.btn_cancel) {
            // Dispatch precedes dismiss, so the listener still sees an attached dialog.
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_go_back_record_album, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }
}
