/*
 * Asks the user to confirm deleting history, using confirm and cancel buttons that share one click
 * listener. Confirm reports BUTTON_POSITIVE through dispatchDialogClick and then dismisses, while
 * cancel only dismisses without reporting anything. The dialog is made non-cancelable, so back
 * presses and outside touches do not close it and the two buttons are the only way out.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class DeleteHisDialog extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;

    /**
     * Checks the clicked view's id; only confirm dispatches a result.
     */
    private View.OnClickListener clickListener = view -> {
        int viewId = view.getId();
        if (viewId == R.id.btn_confirm) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
        } else if (viewId == R.id.btn_cancel) {
            dismiss();
        }
    };

    private void bindViews(View view) {

        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Applied each time the view is bound, so the dialog ignores the back key and outside
        // touches.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_delete_his, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

}
