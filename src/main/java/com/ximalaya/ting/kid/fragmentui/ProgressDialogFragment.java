/*
 * Shows a progress layout in a transparent dialog that ignores touches outside it. Back presses
 * and touches inside close it only after it has stayed resumed for more than 30 seconds; before
 * that, they go to the default handling.
 */
package com.ximalaya.ting.kid.fragmentui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.kid.fragmentui.weak.WeakDialog;

public class ProgressDialogFragment extends BaseDialogFragment {
    /**
     * Zero until the first onResume; while zero, the timeout never fires.
     */
    private long resumeTimeMillis;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A back press after the timeout dismisses the dialog instead of running the default
        // handling.
        return new WeakDialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (dismissIfTimedOut())
                    return;
                else
                    super.onBackPressed();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // A touch after the timeout dismisses the dialog and is consumed.
                if (dismissIfTimedOut())
                    return true;
                else
                    return super.onTouchEvent(event);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A color of 0 makes the window background transparent.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(R.layout.fragment_ui_alert_dialog_progress, null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The 30-second window restarts on every resume.
        resumeTimeMillis = System.currentTimeMillis();
        Log.v("ProgressDialog", "dialogCreatedTime onResume()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Example: resumed at time t, a touch at t+31000 gives 31000 > 30000, so the dialog is
     * dismissed and the method returns true; at exactly t+30000 it returns false.
     */
    private boolean dismissIfTimedOut() {
        if (System.currentTimeMillis() - resumeTimeMillis > 30 * 1000 && resumeTimeMillis != 0) {
            Log.w("ProgressDialog", "isTimeOutCancel");
            dismiss();
            return true;
        }
        return false;
    }
}
