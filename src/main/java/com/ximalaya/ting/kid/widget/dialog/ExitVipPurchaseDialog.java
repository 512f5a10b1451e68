/*
 * Asks whether the user wants to give up a VIP purchase. Confirm reports a click event, forwards
 * BUTTON_POSITIVE through dispatchDialogClick, dismisses and reports a second event. Cancel
 * reports two events and dismisses without dispatching anything. Close reports its own click event
 * and dismisses. A dialog-view event is reported from onStart, before the window is resized.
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

public class ExitVipPurchaseDialog extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;

    private View.OnClickListener clickListener = v -> onButtonClick(v);

    private void initViews(View root) {
        confirmButton = root.findViewById(R.id.btn_confirm);
        cancelButton = root.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        root.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        getDialog().setCanceledOnTouchOutside(false);
        // Back press cancels the dialog; outside taps do not.
        setCancelable(true);
    }

    private void onButtonClick(View buttonView) {
        int id = buttonView.getId();
        if (id == R.id.btn_confirm) {
            TraceReporter.reportDialogClick(TraceEventId.DIALOG_VIP_GIVE_UP_BUY_GIVE_UP);
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
            TraceReporter.report(TraceEventId.DIALOG_VIP_EXIT_OK, null);
        } else if (id == R.id.btn_cancel) {
            // Unlike confirm, no dispatchDialogClick call is made, so a caller's listener hears
            // nothing for this button.
            TraceReporter.reportDialogClick(TraceEventId.DIALOG_VIP_GIVE_UP_BUY_CONTINUE_BUY);
            TraceReporter.report(TraceEventId.DIALOG_VIP_EXIT_NOT, null);
            dismiss();
        } else if (id == R.id.btn_close) {
            TraceReporter.reportDialogClick(TraceEventId.DIALOG_VIP_GIVE_UP_BUY_CLOSE);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_exit_vip_purchase, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every onStart, so the view event fires again each time the dialog returns to
        // the started state.
        TraceReporter.reportDialogView(TraceEventId.DIALOG_VIP_GIVE_UP_BUY);
        // This dialog passes 460 to DialogUtil where the other exit dialogs pass 380.
        DialogUtil.setDialogSize(getDialog(), 460, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

}
