/*
 * Shows an untitled dialog with a transparent background, built from the record-abandon layout.
 * Its confirm and cancel buttons both report to one RecordAbandonClickListener that holds this
 * dialog. The view is inflated in onCreateView and wired up in onViewCreated.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;

public class RecordAbandonDialog extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;
    
    /**
     * Created along with the fragment, so it is bound to this instance before any view exists.
     */
    private View.OnClickListener clickListener = new RecordAbandonClickListener(this);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is used unchecked, so the fragment must be shown as a dialog. The title
        // feature is dropped before the window gets its content.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        //这行代码是去除dialog的背景颜色限制
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_stop_record_abandon, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        confirmButton = view.findViewById(R.id.confirm_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Back presses and outside touches no longer dismiss the dialog, so closing it is left to
        // the buttons' listener.
        this.setCancelable(false);
    }
}
