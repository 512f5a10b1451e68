/*
 * Draws a row or column of page dots and marks the current page with a filled dot on top.
 * readAttributes sets the paints, radius, orientation and centering from XML, falling back to
 * resource defaults. Callers then supply pageCount and currentItem, and onDraw lays the dots out
 * along the long axis from those fields. Setters that change appearance invalidate, while
 * setOrientation requests a layout.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jaltalor.platform.dynamicpage.R;

public class RecyclePageCircleIndicator extends View {

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * Radius of every dot; dot centers are radius*4 apart along the long axis.
     */
    private float radius;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentItem;
    private int pageCount;
    private int orientation;
    private boolean centered;

    public RecyclePageCircleIndicator(final Context context) { this(context, null); }

    public RecyclePageCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RecyclePageCircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {

        // In the layout editor nothing is read, so the paints keep their defaults and radius stays
        // 0.
        if (isInEditMode()) { return; }

        final Resources res = getResources();
        final int defaultPageColor = res.getColor(R.color.jaltalor_default_circle_indicator_page_color);
        final int defaultFillColor = res.getColor(R.color.jaltalor_default_circle_indicator_fill_color);
        final int defaultOrientation = res.getInteger(R.integer.jaltalor_default_circle_indicator_orientation);
        final int defaultStrokeColor = res.getColor(R.color.jaltalor_default_circle_indicator_stroke_color);

        final float defaultStrokeWidth = res.getDimension(R.dimen.jaltalor_default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.jaltalor_default_circle_indicator_radius);

        final boolean defaultCentered = res.getBoolean(R.bool.jaltalor_default_circle_indicator_centered);

        // Each XML value falls back to the resource default read above.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JaltalorCirclePageIndicator);

        centered = a.getBoolean(R.styleable.JaltalorCirclePageIndicator_jaltalor_centered, defaultCentered);
        // onDraw treats any value other than HORIZONTAL as vertical.
        orientation = a.getInt(R.styleable.JaltalorCirclePageIndicator_android_orientation, defaultOrientation);

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.JaltalorCirclePageIndicator_jaltalor_pageColor, defaultPageColor));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.JaltalorCirclePageIndicator_jaltalor_strokeColor, defaultStrokeColor));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.JaltalorCirclePageIndicator_jaltalor_strokeWidth, defaultStrokeWidth));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.JaltalorCirclePageIndicator_jaltalor_fillColor, defaultFillColor));

        radius = a.getDimension(R.styleable.JaltalorCirclePageIndicator_jaltalor_radius, defaultRadius);

        final Drawable background = a.getDrawable(R.styleable.JaltalorCirclePageIndicator_android_background);
        if (background != null) { setBackgroundDrawable(background); }

        a.recycle();

    }

    public int getFillColor() { return fillPaint.getColor(); }

    public int getOrientation() { return orientation; }

    public int getPageColor() { return pagePaint.getColor(); }

    public float getRadius() { return radius; }

    public int getStrokeColor() { return strokePaint.getColor(); }

    public float getStrokeWidth() { return strokePaint.getStrokeWidth(); }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // With no pages, only the background is drawn.
        if (pageCount == 0) { return; }

        // Only the upper bound is clamped. An index past the end is moved to the last page, and
        // the invalidate in setCurrentItem draws the next frame instead of this one. A negative
        // index is used as given.
        if (currentItem >= pageCount) { setCurrentItem(pageCount - 1); return; }

        final int longSize;
        final int longPaddingBefore;
        final int longPaddingAfter;
        final int shortPaddingBefore;

        if (this.orientation == HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Example: horizontal, 200 wide, no padding, radius 5, 3 pages, centered. The spacing is
        // 20 and longOffset = 5 + 100 - 30 = 75, so centers fall at 75, 95 and 115, all at y 5.
        // Without centering, the first center sits at the leading padding plus the radius.
        final float threeRadius = this.radius * 4;
        final float shortOffset = shortPaddingBefore + this.radius;
        float longOffset = longPaddingBefore + this.radius;
        if (this.centered) { longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((pageCount * threeRadius) / 2.0f); }

        float dX;
        float dY;
        float drawRadiu = this.radius;

        // The page fill shrinks by half the stroke width, and the stroke is drawn at the full
        // radius. Stroke width 2 with radius 5 gives a fill radius of 4 and a ring covering 4 to
        // 6.
        if (strokePaint.getStrokeWidth() > 0) { drawRadiu -= (strokePaint.getStrokeWidth() / 2.0f); }

        //Draw stroked circles
        for (int iLoop = 0; iLoop < pageCount; iLoop++) {

            // Each dot's long-axis center is the start offset plus its index times the spacing.
            float drawLong = longOffset + (iLoop * threeRadius);
            if (this.orientation == HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }

            //Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) { canvas.drawCircle(dX, dY, drawRadiu, pagePaint); }

            //Only paint stroke if a stroke width was non-zero
            if (drawRadiu != this.radius) {
                canvas.drawCircle(dX, dY, this.radius, strokePaint);
            }
        }

        //Draw the filled circle according to the current item
        float cx = (currentItem * threeRadius);
        if (orientation == HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        // The current dot is drawn last, at full radius with fillPaint, covering that page's fill
        // and the inner half of its stroke.
        canvas.drawCircle(dX, dY, radius, fillPaint);

    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    /**
     * No range check here; onDraw clamps only values past the end.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setOrientation(int orientation) {

        // Only HORIZONTAL (0) and VERTICAL (1) are accepted.
        switch (orientation) {

            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }

    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    /**
     * The count is only stored and no redraw is requested, so the new count shows at the next
     * draw.
     */
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

}
