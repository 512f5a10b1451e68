/*
 * Fits the image to the view whenever the view's size or image changes. If the image scaled to the
 * view's height would be wider than the view, an image matrix scales it by height and centers it
 * horizontally; otherwise FIT_XY stretches it. With the fitStatusBar attribute set, measuring
 * first cuts the offered height by the part of a 42dp top area that the status bar does not
 * already cover.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.R;

/**
 * 图片居中展示，测量缩放图维度适应 ImageView 大小。
 *
 * <ul>
 *   <li>image scaled to the view height is wider than the view: scale by height and center horizontally</li>
 *   <li>others FIT_XY</li>
 * </ul>
 *
 */
public class FixCenterImageView extends AppCompatImageView {

    /**
     * Read from styleable index 0; false by default.
     */
    private boolean fitStatusBar;

    public FixCenterImageView(Context context) {
        super(context);
        fitStatusBar = false;
        readAttributes(context, null);
    }

    public FixCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fitStatusBar = false;
        readAttributes(context, attrs);
    }

    public FixCenterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fitStatusBar = false;
        readAttributes(context, attrs);
    }

    private void fitImageToView(int contentViewWidth, int contentViewHeight) {
        // The image setters call this before layout, while width and height are still 0;
        // onSizeChanged then does the fitting.
        if (contentViewWidth <= 0 || contentViewHeight <= 0) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, which report -1, keep the current scale type.
        if (drawableWidth < 1 || drawableHeight < 1) {
            return;
        }
        Matrix imageMatrix = new Matrix();
        float scale1 = contentViewWidth / drawableWidth;
        float scale2 = contentViewHeight / drawableHeight;
        // E.g. a 400x300 view and a 200x200 image give scale1 2 and scale2 1.5, so FIT_XY; a
        // 200x400 view gives scale1 1 and scale2 2, so the matrix path.
        if (scale2 <= scale1) {
            setScaleType(ScaleType.FIT_XY);
            return;
        }
        float scale = scale2;
        imageMatrix.setScale(scale, scale);
        // Shifts left by half the overflow: at scale 2 the 200px image is 400px wide in a 200px
        // view, so it moves by -100.
        imageMatrix.postTranslate(-(scale * drawableWidth - contentViewWidth) / 2, 0);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(imageMatrix);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FixCenterImageView);
        fitStatusBar = typedArray.getBoolean(0, fitStatusBar);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fitStatusBar) {
            int statusBarHeight = 0;
            // Below Lollipop the bar height stays 0, so the full 42dp is removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarHeight = DensityUtils.getStatusBarHeight(getContext());
            }
            // The part of 42dp not covered by the status bar, e.g. 126px with a 72px bar gives 54;
            // a bar taller than 42dp gives 0.
            int topHeight = Math.max(DensityUtils.dp2px(42f), statusBarHeight) - statusBarHeight;
            // Never below 10px; e.g. 1000 offered minus 54 gives an exact 946.
            topHeight = Math.max(MeasureSpec.getSize(heightMeasureSpec) - topHeight, 10);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView(w, h);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImageToView(getWidth(), getHeight());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView(getWidth(), getHeight());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImageToView(getWidth(), getHeight());
    }
}
