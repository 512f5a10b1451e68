/*
 * An ImageView that spins with the rotate animation resource whenever it is visible and clears the
 * animation when it is not.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.miroria.pad.tingkid.R;

/**
 * Description:
 * 旋转
 */
@SuppressLint("AppCompatCustomView")
public class RotateImageView extends ImageView {

    private Animation rotateAnimation;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

    private void initAnimation() {
        // Loaded once and reused for every restart.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Tests this view's own visibility flag rather than the reported value. A change on an
        // ancestor therefore restarts or clears the animation according to this view's flag alone.
        if (getVisibility() == VISIBLE) {
            startAnimation(rotateAnimation);
        } else {
            clearAnimation();
        }
    }

}
