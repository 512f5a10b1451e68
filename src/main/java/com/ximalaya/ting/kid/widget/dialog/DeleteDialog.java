/*
 * Confirmation dialog with confirm and cancel buttons on a fixed layout. Only confirm is reported,
 * as BUTTON_POSITIVE through dispatchDialogClick, while cancel just dismisses. A generic data
 * field lets the caller attach the item in question and read it back when the positive click
 * arrives. Once its view is bound, the dialog makes itself non-cancelable, so back presses and
 * outside touches do not close it.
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

/**
 * 删除时弹出的确认对话框
 */
public class DeleteDialog<T> extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;
    /**
     * A payload owned by the caller; the dialog itself never reads or changes it.
     */
    private T data;

    private void bindViews(View view) {
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        setCancelable(false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.btn_confirm) {
                // Dispatch comes before dismiss, so the listener runs while the dialog is still
                // attached.
                dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
                dismiss();
            } else if (id == R.id.btn_cancel) {
                // Cancel dispatches nothing, so only the dismissal follows.
                dismiss();
            }
        }
    };

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_delete, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }
}
