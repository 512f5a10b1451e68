package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ximalaya.ting.kid.baseutils.DeviceUtils;

/**
 * Lottie view whose playback calls and setAnimation do nothing when
 * DeviceUtils.shouldDisableAnimation() was true at construction.
 */
public class LottieAnimationView extends com.airbnb.lottie.LottieAnimationView {

    /**
     * Set once in each constructor; a later change to the device check does not affect views that
     * already exist.
     */
    private boolean animationsDisabled;

    @Override
    public void e() {
        if (animationsDisabled) {
            return;
        }
        super.e();
    }

    @Override
    public void m() {
        if (!animationsDisabled) {
            super.m();
        }
    }

    @Override
    public void n() {
        if (!animationsDisabled) {
            super.n();
        }
    }

    @Override
    public void o() {
        if (!animationsDisabled) {
            super.o();
        }
    }

    @Override
    public void setAnimation(String animationName) {
        // When disabled, the animation is never loaded, not just paused.
        if (!animationsDisabled) {
            super.setAnimation(animationName);
        }
    }

    public LottieAnimationView(Context context) {
        super(context);
        initFlags(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlags(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFlags(context, attrs);
    }

    private void initFlags(Context context, AttributeSet attrs) {
        // context and attrs are not read.
        animationsDisabled = DeviceUtils.shouldDisableAnimation();
    }
}
