/*
 * Asks the user to confirm logging out, as a DialogFragment whose title text depends on whether
 * the current account is a VIP. The view is inflated in onCreateView, wired in onViewCreated and
 * resized in onStart. Confirm and cancel forward BUTTON_POSITIVE or BUTTON_NEGATIVE through
 * dispatchDialogClick before dismissing and reporting a trace event, while close only dismisses.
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
import android.widget.TextView;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DialogUtil;
import com.miroria.pad.tingkid.R;

public class ExitLoginDialog extends BaseDialogFragment {

    private Button confirmButton;
    private Button cancelButton;

    private View.OnClickListener clickListener = v -> onButtonClick(v);

    private void initViews(View root) {
        confirmButton = root.findViewById(R.id.btn_confirm);
        cancelButton = root.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        root.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        // Outside taps are ignored, while back press still cancels the fragment's dialog.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);
        TextView tvTitle = root.findViewById(R.id.tv_title);
        // When there is no current account, isNonVip is true, so the plain tip is shown rather
        // than the VIP one.
        if (isNonVip()) {
            tvTitle.setText(R.string.exit_login_tips);
        } else {
            tvTitle.setText(R.string.exit_login_tips_vip);
        }
    }

    private void onButtonClick(View buttonView) {
        int id = buttonView.getId();
        if (id == R.id.btn_confirm) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
            TraceReporter.report(TraceEventId.DIALOG_EXIT_LOGIN_OK, null);
        } else if (id == R.id.btn_cancel) {
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
            dismiss();
            TraceReporter.report(TraceEventId.DIALOG_EXIT_LOGIN_NOT, null);
        } else if (id == R.id.btn_close) {
            dismiss();
        }
    }

    public boolean isNonVip() {
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        // With no current account this returns true without calling isVip().
        return account == null || !account.isVip();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed and the window background made transparent before the view
        // is inflated, so only the layout's own drawing shows around the content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_exit_login, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size is reapplied on each start, with 380 and MATCH_PARENT handed to DialogUtil.
        DialogUtil.setDialogSize(getDialog(), 380, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

}
