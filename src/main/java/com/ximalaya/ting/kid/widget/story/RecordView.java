/*
 * Image button that, while recording, paints a filled circle behind its image that grows and fades
 * on a repeating 800 ms cycle. setState starts or stops a ValueAnimator. On every frame it stores
 * the animated fraction and invalidates. onDraw turns that fraction into a radius and an alpha,
 * using sizes taken in onSizeChanged. Stopping or detaching cancels the animator and resets the
 * fraction to zero, which hides the circle.
 */
package com.ximalaya.ting.kid.widget.story;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.jaltalor.platform.ui.view.ClickEffectImageView;

public class RecordView extends ClickEffectImageView {

    private Paint paint;

    /**
     * These stay zero until onSizeChanged runs. The circle starts at half the view width and grows
     * by up to another half width.
     */
    private int centerX, centerY, baseRadius, maxRadiusDelta;

    private ValueAnimator animator;

    /**
     * Holds the animator value in 0..1. Zero means no circle is drawn.
     */
    private float animatedFraction;

    private int recordState;

    public RecordView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // onDraw overwrites the alpha on every frame, so only style, anti-aliasing and color last.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xFFEE7752);
        paint.setAlpha(0xFF);
    }

    private void startAnimation() {
        // Returning early keeps repeated setState(1) calls from starting a second animator on top
        // of the running one.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(800L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference lets the next startAnimation build a fresh animator.
            animator = null;
        }
        animatedFraction = 0;
        // Redraws with a zero fraction so the last circle frame does not stay on screen.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator repeats forever, so it is cancelled here to stop it invalidating a view
        // that is no longer attached.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animatedFraction > 0) {
            // For a 100 px wide view at fraction 0.5, radius = 50 + 25 = 75 and alpha = (int)(0.5
            // * 221) + 34 = 144. Alpha falls from 255 at the start of each cycle to 34 at its end.
            int radius = baseRadius + (int) (animatedFraction * maxRadiusDelta);
            paint.setAlpha((int) ((1 - animatedFraction) * (0xDD)) + 0x22);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        // The circle is painted first so the image is drawn on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        baseRadius = w / 2;
        maxRadiusDelta = w / 2;
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    // state 1 means recording
    public void setState(int recordState){
        this.recordState = recordState;
        if(recordState==1){
            startAnimation();
        }else{
            stopAnimation();
        }
    }

    public boolean isRecording() {
        return recordState == 1;
    }
}
