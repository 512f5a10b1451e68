/*
 * Shows a non-cancelable dialog from the dialog_download_fail layout with a confirm button and a
 * cancel button. Both buttons send their clicks to one DownloadFailClickListener, which is built
 * with this dialog, and that listener decides what each button does.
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
import android.view.Window;
import android.widget.Button;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class DownloadFailDialog extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;

    /**
     * Created when the fragment object is constructed, so the listener already exists when
     * bindViews attaches it.
     */
    private View.OnClickListener clickListener = new DownloadFailClickListener(this);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_download_fail, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // The dialog cannot be closed with the back key or by touching outside it, so the user has
        // to press one of the two buttons.
        setCancelable(false);
    }

}
