/*
 * Runs a frame animation only while the view is visible and not paused, and on resume continues
 * from the frame where it was paused. Visibility changes and setPaused both route into
 * updateAnimation. Pausing records the current frame index; resuming restarts the drawable, then
 * jumps to that index through a reflected private method. The image drawable is expected to be an
 * AnimationDrawable or null.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

@SuppressLint("AppCompatCustomView")
public class AnimationImageView extends ImageView {
    /**
     * Static, so one reflection failure in any instance turns frame restoring off for every
     * instance in the process; after that, resuming no longer jumps to the stored frame and
     * pausing no longer records it.
     */
    private static boolean reflectionEnabled = true;

    private boolean paused = false;
    private Method setFrameMethod;
    private int currentFrame;

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateAnimation() {
        AnimationDrawable drawable = ((AnimationDrawable) getDrawable());
        if (drawable == null) {
            return;
        }
        if (getVisibility() == VISIBLE) {
            if (!paused) {
                drawable.start();
                setFrameReflectively(drawable);
            } else {
                if (reflectionEnabled) {
                    currentFrame = findCurrentFrame(drawable);
                }
                drawable.stop();
            }
        } else {
            drawable.stop();
        }
    }

    private int findCurrentFrame(AnimationDrawable drawable) {
        Drawable current = drawable.getCurrent();
        // Matches by identity against each frame and falls back to 0 when the current drawable is
        // not one of them.
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            if (drawable.getFrame(i) == current) {
                return i;
            }
        }
        return 0;
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private void setFrameReflectively(AnimationDrawable drawable) {
        if (!reflectionEnabled) return;
        try {
            if (setFrameMethod == null) {
                setFrameMethod = AnimationDrawable.class.getDeclaredMethod(
                        "setFrame", int.class, boolean.class, boolean.class);
                setFrameMethod.setAccessible(true);
            }

            // Called just after start() so the animation continues from the saved index.
            setFrameMethod.invoke(drawable, currentFrame, true, true);
        } catch (Exception e) {
            reflectionEnabled = false;
        }

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateAnimation();
    }
}
