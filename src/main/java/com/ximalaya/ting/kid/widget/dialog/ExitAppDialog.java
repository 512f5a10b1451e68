/*
 * Shows the exit-app confirmation as a plain dialog bound to a BaseActivity. Its confirm, cancel
 * and close buttons all go through one click listener that switches on view id. Confirm and cancel
 * each call a protected hook (onExitConfirmed or onExitCancelled), dismiss, then report a trace
 * event, while close only dismisses. The layout is inflated and wired in onCreate, and the window
 * is resized on every onStart.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.ximalaya.ting.kid.util.DialogUtil;
import com.miroria.pad.tingkid.R;

public class ExitAppDialog extends BaseImmersiveNavigationDialog {

    private Button confirmButton;
    private Button cancelButton;

    private View.OnClickListener clickListener = v -> onButtonClick(v);

    public ExitAppDialog(BaseActivity activity) {
        super(activity, R.style.BaseAppDialog);
    }

    private void initViews() {
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_close).setOnClickListener(clickListener);
        // Back press still cancels the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

    }

    private void onButtonClick(View buttonView) {
        int id = buttonView.getId();
        if (id == R.id.btn_confirm) {
            // The hook runs before dismiss, so an override sees the dialog still showing.
            onExitConfirmed();
            dismiss();
            TraceReporter.report(TraceEventId.DIALOG_EXIT_APP_OK, null);
        } else if (id == R.id.btn_cancel) {
            onExitCancelled();
            dismiss();
            TraceReporter.report(TraceEventId.DIALOG_EXIT_APP_NOT, null);
        } else if (id == R.id.btn_close) {
            // Close skips both the hook and the trace event.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_app);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogSize(this, 380, WindowManager.LayoutParams.MATCH_PARENT);
    }

    // Overridden by subclasses.
    protected void onExitConfirmed() {
        throw null;
    }

    // Overridden by subclasses.
    protected void onExitCancelled() {
        throw null;
    }

}
