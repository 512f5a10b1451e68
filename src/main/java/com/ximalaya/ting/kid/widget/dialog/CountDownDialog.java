/*
 * Shows a countdown image that steps through image levels 3, 2 and 1, one second apart, and then
 * notifies an OnCountdownListener. A Handler drives the tick Runnable, which reposts itself while
 * time remains. onPause clears pending ticks, and restartCountdown resets the count to three
 * seconds. The dialog cannot be cancelled and consumes all key events.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class CountDownDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Handles no messages; it only schedules tickRunnable on the looper of the thread that creates
     * it.
     */
    private static class CountDownHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
        }
    }

    private int remainingMillis;
    private CountDownHandler handler;
    private ImageView countdownImage;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced from 3000: levels 3, 2 and 1 are shown at 0, 1 and 2 seconds. At 3 seconds
            // remainingMillis is 0, so the finish branch runs.
            if (remainingMillis >= 1000) {
                int idx = remainingMillis / 1000;
                countdownImage.setImageLevel(idx);
                remainingMillis -= 1000;
                handler.postDelayed(tickRunnable, 1000);
            } else {
                // Finish is reported only while the host activity exists and is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (countdownListener != null) {
                        countdownListener.onCountdownFinish();
                    }
                }
            }
        }
    };
    private OnCountdownListener countdownListener;

    private void initViews(View view) {
        countdownImage = view.findViewById(R.id.img_count_down);
        handler = new CountDownHandler();
        remainingMillis = 3000;
        handler.post(tickRunnable);
    }

    /**
     * Does nothing before the view exists, because handler is null until initViews runs. Otherwise
     * it drops pending ticks and starts again from level 3.
     */
    public void restartCountdown() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            remainingMillis = 3000;
            handler.post(tickRunnable);
        }
    }

    public void setCountdownListener(OnCountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);
        return inflater.inflate(R.layout.dialog_record_countdown, container);
    }

    /**
     * Ticks cleared here are not reposted on resume; restartCountdown must be called to run the
     * countdown again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    /**
     * Returning true consumes every key, including back. Together with setCancelable(false), this
     * means the dialog can only be closed from code.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    public interface OnCountdownListener {

        void onCountdownFinish();
    }
}
