/*
 * Displays an image clipped to a circle inside a FrameLayout, with a centred play icon added above
 * it and kept invisible. The outer layout owns a RealRotateView, which takes the image as its
 * background. Instead of drawing normally, RealRotateView has a CircleClipHelper paint that
 * background through a circular mask sized to the largest centred square. Touches, click listeners
 * and duration calls on the outer view are all passed through to the inner view.
 */
package com.ximalaya.ting.kid.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.miroria.pad.tingkid.R;

import java.util.WeakHashMap;

/**
 * 会旋转的View
 */
public class RotateView extends FrameLayout {

    private Paint paint;
    private RectF bounds;
    private RealRotateView realView;
    private ImageView centerImage;

    public RotateView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        new CircleClipHelper(this, bounds, paint);
        initViews(context);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        new CircleClipHelper(this, bounds, paint);
        initViews(context);
    }

    private void initViews(Context context) {
        realView = new RealRotateView(context);
        // Match-parent and centred, so the inner view fills the frame and its own onMeasure sizes
        // the circle.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(realView, layoutParams);

        centerImage = new ImageView(context);
        centerImage.setImageResource(R.drawable.ic_playing_bar_play);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(centerImage, layoutParams);
        // Added last so it draws above the image, but it starts invisible.
        centerImage.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Side of the largest centred square; for example, 200x120 gives a side of 120 with left
        // 40 and top 0.
        int max = Math.min(width, height);

        bounds.left = (width - max) / 2;
        bounds.right = bounds.left + max;
        bounds.top = (height - max) / 2;
        bounds.bottom = bounds.top + max;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event goes to the inner view, so neither the frame nor centerImage handles
        // one directly.
        return realView.dispatchTouchEvent(ev);
    }

    public void setRotateImage(Bitmap bm) {
        setRotateImage(new BitmapDrawable(getResources(), bm));
    }

    public void setRotateImage(@DrawableRes int drawable) {
        realView.setBackgroundResource(drawable);
    }

    public void setRotateImage(Drawable drawable) {
        realView.setBackgroundDrawable(drawable);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Forwarded because touches are routed to the inner view, so clicks on the circle reach
        // this listener.
        realView.setOnClickListener(l);
    }

    /**
     * 设置旋转一周所需要的时间
     */
    public void setDuration(long duration) {
        realView.setDuration(duration);
    }

    public long getDuration() {
        return realView.getDuration();
    }

    private static class RealRotateView extends View {

        private Paint paint;
        private int width;
        private int height;
        private RectF bounds;
        /**
         * Milliseconds per full turn, returned by getDuration.
         */
        private long duration = 10000L;
        private CircleClipHelper maskDrawer;
        private ObjectAnimator rotateAnimator;

        public RealRotateView(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bounds = new RectF();
            // The helper shares this paint and these bounds, so the bounds computed in onMeasure
            // are what it clips to.
            maskDrawer = new CircleClipHelper(this, bounds, paint);
        }

        public RealRotateView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bounds = new RectF();
            maskDrawer = new CircleClipHelper(this, bounds, paint);
        }


        @Override
        public void setBackgroundDrawable(Drawable background) {
            super.setBackgroundDrawable(background);
            // Forces a redraw so the masked draw picks up the new image.
            invalidate();
        }

        private void stopAnimation() {
            if (rotateAnimator != null) {
                // Cancels and drops the animator, then clears any view animation, so nothing keeps
                // running after detach.
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
            clearAnimation();
        }

        private int measureWidth(int measureSpec) {
            // Size precedence: the width field, then the layout params width, then the spec size
            // when the mode is EXACTLY, then the background's intrinsic width. The first positive
            // value wins, and 0 is returned if there is none.
            int result = width;
            if (result <= 0) {
                // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so they fall through to
                // the spec or the background.
                result = getLayoutParams().width;
            }

            int specMode = MeasureSpec.getMode(measureSpec);
            if (result <= 0 && specMode == MeasureSpec.EXACTLY) {
                result = MeasureSpec.getSize(measureSpec);
            }

            if (result <= 0) {
                Drawable bg = getBackground();
                if (bg != null) {
                    result = bg.getCurrent().getIntrinsicWidth();
                }
            }
            return result;
        }

        private int measureHeight(int measureSpec) {
            // Same precedence as measureWidth, using heights.
            int result = height;
            if (result <= 0) {
                result = getLayoutParams().height;
            }

            int specMode = MeasureSpec.getMode(measureSpec);
            if (result <= 0 && specMode == MeasureSpec.EXACTLY) {
                result = MeasureSpec.getSize(measureSpec);
            }

            if (result <= 0) {
                Drawable bg = getBackground();
                if (bg != null) {
                    result = bg.getCurrent().getIntrinsicHeight();
                }
            }
            return result;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = measureWidth(widthMeasureSpec);
            int height = measureHeight(heightMeasureSpec);

            // The mask uses the centred square of the smaller side; for example, 300x200 gives a
            // 200 square at left 50, top 0.
            int min = Math.min(width, height);

            bounds.left = (width - min) / 2;
            bounds.right = bounds.left + min;
            bounds.top = (height - min) / 2;
            bounds.bottom = bounds.top + min;

            setMeasuredDimension(width, height);
        }

        public long getDuration() {
            return duration;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Stops any rotation once the view leaves the window.
            stopAnimation();
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void draw(Canvas canvas) {
            // Skips View.draw entirely, so only the masked background is painted; foreground,
            // scrollbars and other default drawing never happen.
            maskDrawer.drawMasked(canvas);
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }

    private static class CircleClipHelper {

        /**
         * Scaled copies keyed by their source bitmap. Weak keys let an entry go once its source is
         * no longer referenced elsewhere, and each helper has its own cache.
         */
        private WeakHashMap<Bitmap, Bitmap> bitmapCache = new WeakHashMap<>();
        /**
         * SRC_IN keeps source pixels only where the layer already holds the circle, which is what
         * clips the image.
         */
        static final PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        RectF bounds;
        Paint paint;
        View view;

        CircleClipHelper(View view, RectF bounds, Paint paint) {
            this.view = view;
            this.bounds = bounds;
            this.paint = paint;
        }

        void drawMasked(Canvas canvas) {
            Drawable background = view.getBackground();
            if (background == null) {
                return;
            }

            Drawable current = background.getCurrent();
            // An offscreen layer the size of the view makes SRC_IN composite only against the
            // circle, not against whatever lies beneath the view.
            int saveCount = canvas.saveLayerAlpha(0, 0, view.getWidth(), view.getHeight(), 0xFF,
                    Canvas.ALL_SAVE_FLAG);

            // The circle goes down first in the paint's current colour and alpha; with the default
            // opaque paint, the image keeps full opacity inside it.
            drawCircleMask(canvas);

            // Only bitmap and colour backgrounds are filled in; for other drawable types only the
            // circle remains.
            if (current instanceof BitmapDrawable) {
                drawBitmapMask(canvas, ((BitmapDrawable) current).getBitmap());
            } else if (current instanceof ColorDrawable) {
                drawColorMask(canvas, ((ColorDrawable) current).getColor());
            }
            canvas.restoreToCount(saveCount);
        }

        void drawBitmapMask(Canvas canvas, Bitmap src) {
            paint.setXfermode(maskXfermode);

            // Scaled to the bounds size on first use. A later bounds change reuses the cached
            // copy, which drawBitmap stretches into the current bounds.
            Bitmap bm = bitmapCache.get(src);

            if (bm == null) {
                bm = Bitmap.createScaledBitmap(src, (int) bounds.width(), (int) bounds.height(), false);
                bitmapCache.put(src, bm);
            }

            canvas.drawBitmap(bm, null, bounds, paint);

            // Cleared so the shared paint draws the next circle normally.
            paint.setXfermode(null);
        }

        void drawColorMask(Canvas canvas, int color) {
            int origin = paint.getColor();
            paint.setColor(color);
            paint.setXfermode(maskXfermode);

            canvas.drawRect(bounds, paint);

            paint.setXfermode(null);
            // Restored so the next circle uses the original colour rather than the last fill
            // colour.
            paint.setColor(origin);
        }

        void drawCircleMask(Canvas canvas) {
            // The radius is half the square side and the circle is centred in the square; for
            // example, bounds from 50 to 250 give a centre of 150 and a radius of 100.
            float r = bounds.width() / 2;
            canvas.drawCircle(bounds.left + r, bounds.top + r, r, paint);
        }
    }
}
