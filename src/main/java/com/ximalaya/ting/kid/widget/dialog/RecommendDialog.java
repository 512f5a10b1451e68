/*
 * Shows a recommendation dialog with one confirm button and a close button, both routed by view id
 * through a shared listener. Confirm forwards BUTTON_POSITIVE through dispatchDialogClick,
 * dismisses and reports a trace event, while close only dismisses. The view is inflated in
 * onCreateView, wired in onViewCreated and resized on every onStart.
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
import android.view.WindowManager;
import android.widget.Button;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DialogUtil;
import com.miroria.pad.tingkid.R;

public class RecommendDialog extends BaseDialogFragment {

    private Button confirmButton;

    private View.OnClickListener clickListener = v -> onButtonClick(v);

    private void initViews(View root) {
        confirmButton = root.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(clickListener);
        root.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        getDialog().setCanceledOnTouchOutside(false);
        // Back press dismisses; outside taps do not.
        setCancelable(true);
    }

    private void onButtonClick(View buttonView) {
        int id = buttonView.getId();
        if (id == R.id.btn_confirm) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
            TraceReporter.report(TraceEventId.DIALOG_EXIT_RECOMMEND_OK, null);
        } else if (id == R.id.btn_close) {
            // No dispatch happens here, so a caller's listener is never told about a close, and
            // BUTTON_NEGATIVE is never sent.
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is removed and the background made transparent so only the layout's own shape
        // is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_recommend, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogSize(getDialog(), 380, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

}
