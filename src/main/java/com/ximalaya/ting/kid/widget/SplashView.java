/*
 * Plays a timed splash screen: a strategy fills the image and the skip button, and a countdown
 * posted on the view's handler reports to a SplashWatcher. Configure it with setSplashWatcher,
 * setShowStrategy and setDuration, then call start. stop and resume pause and continue the
 * countdown, and detaching and reattaching the view do the same. remainingTime, stepMillis and
 * timerPaused are shared by the countdown task and these lifecycle methods.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;

public class SplashView extends FrameLayout {

    private SplashWatcher watcher;
    private int remainingTime;
    private int stepMillis;
    private boolean timerPaused;
    private TextView jumpButton;
    private ImageView imgSplash;
    private ISplashShowStrategy showStrategy;

    /**
     * Each tick subtracts the step that was just waited and reschedules until no time is left.
     * With a duration of 2500 ms the waits are 1000, 1000 and 500 ms, after which onTimeOut fires
     * once.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            remainingTime -= stepMillis;
            jumpButton.setText(getContext().getString(R.string.jump_out));
            if (remainingTime > 0) {
                postDelayed(this, getTickDelay());
                return;
            }
            if (null != watcher) watcher.onTimeOut();
        }
    };

    public interface SplashWatcher {

        void onTimeOut();

        boolean onPicClick();

        void onJumpClick();

    }

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Caps each step at one second and records it in stepMillis, so the next tick subtracts
     * exactly what was waited.
     */
    private int getTickDelay() {
        stepMillis = remainingTime > 1000 ? 1000 : remainingTime;
        return stepMillis;
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_market_splash, this, true);
        jumpButton = root.findViewById(R.id.btn_jump);
        imgSplash = root.findViewById(R.id.img_splash);
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts only a countdown that detaching paused. Time already spent in the interrupted
        // step was never subtracted, so that step runs again in full.
        if (timerPaused && remainingTime > 0) {
            stopCountdown();
            postDelayed(countdownTask, getTickDelay());
            timerPaused = false;
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCountdown();
        timerPaused = true;
        super.onDetachedFromWindow();
    }

    private void stopCountdown() {
        removeCallbacks(countdownTask);
    }

    public SplashView setSplashWatcher(SplashWatcher watcher) {
        this.watcher = watcher;
        return this;
    }

    public SplashView setShowStrategy(ISplashShowStrategy showStrategy) {
        this.showStrategy = showStrategy;
        return this;
    }

    public SplashView setDuration(int millis) {
        remainingTime = millis;
        return this;
    }

    /**
     * Shows the image through the strategy, wires the skip button and the picture to the watcher
     * and starts the countdown.
     */
    public void start() {
        if (showStrategy != null) showStrategy.show(imgSplash, jumpButton);
        jumpButton.setOnClickListener(v -> {
            if (null != watcher) watcher.onJumpClick();
        });
        imgSplash.setOnClickListener(v -> {
            if (null != watcher) watcher.onPicClick();
        });
        // Removing pending ticks before posting keeps a repeated start from running two
        // countdowns. With a duration of 0 the first tick runs at once and calls onTimeOut.
        stopCountdown();
        postDelayed(countdownTask, getTickDelay());
        timerPaused = false;
    }

    /** Continues a countdown that stop() paused, from the time that was left. */
    public void resume() {
        if (timerPaused && remainingTime > 0) {
            stopCountdown();
            postDelayed(countdownTask, getTickDelay());
            timerPaused = false;
        }
    }

    public void stop() {
        stopCountdown();
        timerPaused = true;
    }

    public static interface ISplashShowStrategy {

        void show(ImageView splashImageView, TextView jumpButton);

    }

}
