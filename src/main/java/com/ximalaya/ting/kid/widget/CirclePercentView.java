/*
 * Custom View that draws a grey full-circle track, an orange arc over it and the whole-number
 * percent as centred text. setPercentage clamps the value and invalidates the view. onDraw then
 * fits the ring inside the padded area and sweeps the arc clockwise from twelve o'clock.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the percentage (0 to 100), with the whole percent
 * written in the middle. percentage is a property so an ObjectAnimator can drive it.
 */
public class CirclePercentView extends View {

    /**
     * Always within 0 to 100, because setPercentage clamps every value it stores.
     */
    private float percentage;

    private final Paint trackPaint;
    private final Paint progressPaint;
    private final Paint textPaint;
    private final RectF arcRect = new RectF();
    /**
     * Width of both rings in pixels, converted from 4dp. The radius calculation subtracts it so
     * the stroke fits inside the view.
     */
    private final float strokeWidth;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFFEEEEEE);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF9A26);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * Returns the same value as getPercentage.
     */
    public float getProgressPercent() {
        return percentage;
    }

    public float getPercentage() {
        return percentage;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setPercentage(float percentage) {
        // For example, 130 is stored as 100 and -5 is stored as 0. invalidate then schedules a
        // redraw with the new sweep.
        this.percentage = Math.max(0f, Math.min(100f, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring uses the smaller padded side, so a non-square view still shows a circle centred
        // in its padded area.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the radius, so half the stroke on each side is taken off. A
        // 100px box with an 8px stroke gives radius 46, and the outer edge sits at 50.
        float radius = (size - strokeWidth) / 2f;
        // A view too small for its stroke, or not yet laid out, draws nothing at all, not even the
        // text.
        if (radius <= 0) {
            return;
        }
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // The start angle -90 is twelve o'clock. Angles grow clockwise, so 25 percent sweeps 90
        // degrees, ending at three o'clock.
        canvas.drawArc(arcRect, -90, 360 * percentage / 100f, false, progressPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically on cy instead of sitting them on it.
        float baseline = cy - (metrics.ascent + metrics.descent) / 2f;
        // The cast truncates, so 99.9 is written as 99% and reads 100% only when the value is
        // exactly 100.
        canvas.drawText((int) percentage + "%", cx, baseline, textPaint);
    }
}
