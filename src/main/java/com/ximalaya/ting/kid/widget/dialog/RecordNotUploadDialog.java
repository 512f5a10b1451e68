/*
 * A modal notice about a recording that has not been uploaded. Confirm, cancel and close map to
 * the positive, negative and neutral dialog buttons through dispatchDialogClick. Since this class
 * never dismisses itself and cancelling is disabled, closing it is left to the handler of the
 * dispatched click.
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

import androidx.annotation.Nullable;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class RecordNotUploadDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_record_not_upload, container);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        initViews(rootView);
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        rootView.findViewById(R.id.img_close).setOnClickListener(clickListener);
        // Back presses and outside taps are ignored, so only the three controls react.
        setCancelable(false);
    }

    /**
     * Dispatches only; no dismiss happens here, unlike AbandonRecordDialog.
     */
    private void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
        } else if (id == R.id.btn_cancel) {
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
        } else if (id == R.id.img_close) {
            dispatchDialogClick(DialogInterface.BUTTON_NEUTRAL);
        }
    }

    /**
     * The field is initialised at construction, so it is ready before initViews hands it to the
     * views.
     */
    private View.OnClickListener clickListener = v -> RecordNotUploadDialog.this.onButtonClick(v);
}
