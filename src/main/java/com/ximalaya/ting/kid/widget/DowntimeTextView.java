/*
 * AppCompatTextView that counts down to a wall-clock deadline in epoch milliseconds. setDeadline
 * and setFinishCallback must be called before startCountDown, which reads both. startCountDown
 * replaces any running timer with a CountDownTimer that rewrites the text every second and runs
 * the callback when time is up. Detaching from the window cancels the timer.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.miroria.pad.tingkid.R;

/**
 * Shows the time left until a deadline (epoch milliseconds), ticking each second, and runs the
 * finish callback once the deadline is reached.
 */
public class DowntimeTextView extends AppCompatTextView {

    /**
     * Epoch milliseconds, compared against System.currentTimeMillis, so changing the device clock
     * before startCountDown changes the time shown.
     */
    private long deadline;
    private Runnable finishCallback;
    /**
     * Null whenever no countdown is running. It is cleared on cancel and on natural finish.
     */
    private CountDownTimer timer;

    public DowntimeTextView(Context context) {
        super(context);
    }

    public DowntimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DowntimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setFinishCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
    }

    /**
     * Restarts the countdown from now to the deadline; a deadline already passed finishes at once.
     */
    public void startCountDown() {
        // Cancelling first means repeated calls never leave two timers writing the text or calling
        // back twice.
        cancelCountDown();
        long left = deadline - System.currentTimeMillis();
        // A deadline at or before now shows zero and runs the callback synchronously, without
        // creating a timer.
        if (left <= 0) {
            showTimeLeft(0);
            onFinish();
            return;
        }
        showTimeLeft(left);
        timer = new CountDownTimer(left, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTimeLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showTimeLeft(0);
                // The reference is cleared before the callback runs, so the callback can call
                // startCountDown again without cancelling the new timer.
                timer = null;
                // The outer class is named because the anonymous timer's own onFinish would
                // otherwise be called.
                DowntimeTextView.this.onFinish();
            }
        };
        timer.start();
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void onFinish() {
        if (finishCallback != null) {
            finishCallback.run();
        }
    }

    private void showTimeLeft(long millis) {
        // Worked case: 90061000 ms is 90061 s, which gives 1 day, 1 hour, 1 minute and 1 second.
        // Division truncates, so 59999 ms shows 59 seconds.
        long seconds = millis / 1000L;
        long days = seconds / 86400L;
        long hours = seconds % 86400L / 3600L;
        long minutes = seconds % 3600L / 60L;
        long secs = seconds % 60L;
        // Less than a full day uses the shorter format without a day count.
        if (days > 0) {
            setText(getContext().getString(R.string.downtime_days, days, hours, minutes, secs));
        } else {
            setText(getContext().getString(R.string.downtime_hours, hours, minutes, secs));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops ticks and the finish callback from reaching a view that is no
        // longer shown.
        cancelCountDown();
        super.onDetachedFromWindow();
    }
}
