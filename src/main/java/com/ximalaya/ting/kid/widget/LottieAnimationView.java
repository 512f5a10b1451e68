package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.airbnb.lottie.LottieCompositionFactory;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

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
    public void cancelAnimation() {
        if (animationsDisabled) {
            return;
        }
        super.cancelAnimation();
    }

    @Override
    public void pauseAnimation() {
        if (!animationsDisabled) {
            super.pauseAnimation();
        }
    }

    @Override
    public void playAnimation() {
        if (!animationsDisabled) {
            super.playAnimation();
        }
    }

    @Override
    public void resumeAnimation() {
        if (!animationsDisabled) {
            super.resumeAnimation();
        }
    }

    @Override
    public void setAnimation(String animationName) {
        // When disabled, the animation is never loaded, not just paused.
        if (!animationsDisabled) {
            super.setAnimation(animationName);
        }
    }

    /**
     * Loads a JSON animation from the stream; cacheKey names it in Lottie's composition cache.
     */
    public void loadStreamAnimation(InputStream stream, String cacheKey) {
        if (!animationsDisabled) {
            setAnimation(stream, cacheKey);
        }
    }

    /**
     * Loads a zipped animation (JSON plus images) from the stream. A failure goes to
     * onLottieFailure.
     */
    public void loadZipAnimation(ZipInputStream stream, String cacheKey) {
        if (animationsDisabled) {
            return;
        }
        LottieCompositionFactory.fromZipStream(stream, cacheKey)
                .addListener(this::setComposition)
                .addFailureListener(this::onLottieFailure);
    }

    /**
     * Plays the animation; one still loading starts as soon as it is ready.
     */
    public void startPlay() {
        playAnimation();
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
        // A composition that fails to load is reported here instead of being thrown.
        setFailureListener(this::onLottieFailure);
    }

    /**
     * Called when an animation could not be loaded or parsed.
     */
    protected void onLottieFailure(Throwable exception) {
        Log.w("LottieAnimationView", "lottie load failed", exception);
    }
}
