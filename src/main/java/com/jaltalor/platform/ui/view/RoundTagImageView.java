/*
 * Image view that masks a bitmap drawable to a rounded rectangle and can draw a border circle, a
 * dark overlay, a clock icon and an outline. setup reads the corner radius, builds the path and
 * paints, and switches to a filling scale type. onMeasure rebuilds the rounded path from the
 * measured size, and onDraw uses that path as the mask and for the overlay and outline. Drawables
 * other than BitmapDrawable are drawn by the parent without any of this.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.jaltalor.platform.dynamicpage.R;

public class RoundTagImageView extends TagRateImageView {

    /**
     * This mode keeps source pixels only where the destination already has content.
     */
    private static final PorterDuffXfermode XFERMODE_SRC_IN = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int selectedColor;
    private Path clipPath;
    /**
     * Inset in pixels for the path bounds, and the stroke width of both paints.
     */
    private float borderWidth = 1;
    private Paint outlinePaint;
    private int outlineColor = 0;
    private float radius = 0;
    private RectF contentBounds = new RectF();
    private boolean borderDrawEnable;
    private int borderColor;
    private boolean showClock;
    /**
     * drawBorder and drawOverlay share this paint, so each resets color, alpha and style before
     * drawing.
     */
    private Paint borderPaint;
    private Bitmap clockBitmap;
    private boolean overlayEnabled;

    public RoundTagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    public RoundTagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public RoundTagImageView(Context context) {
        super(context);
        setup(null);
    }

    private void drawBorder(Canvas canvas) {
        if (borderDrawEnable) {
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAlpha(0);
            // Selected uses selectedColor with a shadow in borderColor. Otherwise it uses
            // borderColor, and the shadow is cleared because the shared paint would keep it.
            if (isSelected()) {
                borderPaint.setColor(selectedColor);
                borderPaint.setShadowLayer(4, 0, 2, borderColor);
            } else {
                borderPaint.setColor(borderColor);
                borderPaint.clearShadowLayer();
            }
            // The circle radius comes from the height: a height of 60 gives 30 - 1 = 29 with the
            // default borderWidth.
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredHeight() / 2 - borderWidth, borderPaint);
        }
    }

    private void drawOverlay(Canvas canvas) {
        if (overlayEnabled) {
            borderPaint.setColor(Color.BLACK);
            borderPaint.setAlpha(127);
            borderPaint.setStyle(Paint.Style.FILL);
            // Fills the rounded path, so the overlay matches the masked image's shape.
            canvas.drawPath(clipPath, borderPaint);
        }
    }

    private void drawOutline(Canvas canvas) {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(outlineColor);
        canvas.drawPath(clipPath, outlinePaint);
    }

    private void drawClockIcon(Canvas canvas) {
        if (showClock) {
            if (clockBitmap == null) {
                // Decoded once on first use and cached for later draws.
                clockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_class_clock);
            }
            canvas.drawBitmap(clockBitmap, getMeasuredWidth() / 2 - clockBitmap.getWidth() / 2, getMeasuredHeight() / 2 - clockBitmap.getHeight() / 2, null);
        }
    }

    private void setup(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundTagImageView);
            radius = a.getDimension(R.styleable.RoundTagImageView_borderRadius, radius);
            a.recycle();
        }
        selectedColor = Color.WHITE;

        clipPath = new Path();
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(borderWidth);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);

        // These three scale types can leave parts of the bounds uncovered; FIT_XY stretches the
        // bitmap over the whole view, so the mask has image everywhere.
        if (getScaleType() == ScaleType.FIT_CENTER || getScaleType() == ScaleType.CENTER || getScaleType() == ScaleType.CENTER_INSIDE) {
            setScaleType(ScaleType.FIT_XY);
        }

        // On API 19 and lower this view is drawn in software.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            drawBorder(canvas);
            // 先画圆角路径，再以 SRC_IN 绘制图片，使图片只显示在圆角区域内
            int saveCount = canvas.saveLayer(contentBounds, null, Canvas.ALL_SAVE_FLAG);
            // The drawable's own paint carries the xfermode into the bitmap draw that super.onDraw
            // makes. It is reset right after, so later draws with that paint are unaffected.
            Paint paint = ((BitmapDrawable) d).getPaint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            canvas.drawPath(clipPath, paint);
            paint.setXfermode(XFERMODE_SRC_IN);
            super.onDraw(canvas);
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
            drawOverlay(canvas);
            // The decorations come after the restore, so they are drawn over the masked image and
            // are not cut by SRC_IN.
            drawClockIcon(canvas);
            drawOutline(canvas);
        } else super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The path depends on the measured size, so it is rebuilt after every measure.
        updateClipPath(clipPath);
    }

    private void updateClipPath(Path clipPath) {
        clipPath.reset();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: a 100x60 view with radius 40 clamps the radius to 30, and with no padding
        // contentBounds is (1, 1, 99, 59).
        float radius = Math.min(this.radius, Math.min(width, height) * 0.5f);
        // A new RectF is made on each measure; onDraw's saveLayer uses it as the layer bounds.
        contentBounds = new RectF(getPaddingLeft() + borderWidth, getPaddingTop() + borderWidth, width - borderWidth - getPaddingRight(), height - borderWidth - getPaddingBottom());
        clipPath.addRoundRect(contentBounds, radius, radius, Path.Direction.CW);
    }

    public void setBorderDrawEnable(boolean borderDrawEnable) {
        this.borderDrawEnable = borderDrawEnable;
    }

    public void setRadius(float radius) {
        // The value is only stored; the path uses it at the next measure.
        this.radius = radius;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
