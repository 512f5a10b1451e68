/*
 * Confirm/cancel dialog on a fixed layout that carries no payload. Confirm reports BUTTON_POSITIVE
 * and then dismisses; cancel only dismisses. bindViews runs from onViewCreated, attaches one
 * shared listener to both buttons and makes the dialog non-cancelable, so only these buttons close
 * it.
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
 * 删除历史时弹出的对话框
 */
public class DeleteHistoryDialog extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;

    private void bindViews(View view) {
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Applied once the view exists. From then on, back presses and outside touches leave the
        // dialog open.
        setCancelable(false);
    }

    /**
     * Both buttons share this listener, which branches on the view id and ignores any other id.
     */
    private View.OnClickListener clickListener = (View v) -> onButtonClick(v);

    private void onButtonClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_confirm) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_delete_his, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }
}
