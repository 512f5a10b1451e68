/*
 * Draws one line for each pager page, centred in the view, and highlights the line for the page
 * selected last. setViewPager registers the indicator as a page listener. onPageSelected then
 * stores the raw pager index, which onDraw reduces modulo the line count. getLineCount feeds both
 * measuring and drawing: it is zero without a pager or adapter, and one less than the page count
 * in banner mode.
 */
package com.ximalaya.ting.kid.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of short lines, one per page of a ViewPager, with the current page's line highlighted.
 * In banner mode the pager's last page is a copy of its first, so it is not given a line of its
 * own and shows as the first page.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private boolean bannerMode;
    /**
     * Raw pager index, which may equal the line count in banner mode; it is never clamped here.
     */
    private int currentPage;

    private final Paint selectedPaint;
    private final Paint unselectedPaint;
    private final float lineWidth;
    private final float gapWidth;
    private final float strokeWidth;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and turned into pixels once, for this view's display density.
        lineWidth = dp(12);
        gapWidth = dp(4);
        strokeWidth = dp(3);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(0xFFFFFFFF);
        selectedPaint.setStrokeWidth(strokeWidth);
        selectedPaint.setStrokeCap(Paint.Cap.ROUND);
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setColor(0x66FFFFFF);
        unselectedPaint.setStrokeWidth(strokeWidth);
        unselectedPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBannerMode(boolean bannerMode) {
        this.bannerMode = bannerMode;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again does nothing, so the listener is not added twice.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Seeded from the pager so the right line is lit before any page change is reported.
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getLineCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int count = adapter.getCount();
        // In banner mode 4 pages give 3 lines. A single page stays as 1 line, since it has no copy
        // to drop.
        return bannerMode && count > 1 ? count - 1 : count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getLineCount();
        // Adds one stroke width because the round caps stick out half a stroke at each end. At
        // density 1, 3 lines give 36 + 8 + 3 = 47 px plus padding; with 0 lines only the stroke
        // and padding remain.
        float width = count * lineWidth + Math.max(0, count - 1) * gapWidth + strokeWidth
                + getPaddingLeft() + getPaddingRight();
        float height = strokeWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getLineCount();
        if (count == 0) {
            return;
        }
        // Banner mode with 3 lines: page 3, the copy of the first page, gives 3 % 3 = 0, which
        // lights the first line.
        int selected = currentPage % count;
        float total = count * lineWidth + (count - 1) * gapWidth;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the lines in the space inside the padding; if that space is too narrow, the
        // lines start left of the padding.
        float left = getPaddingLeft() + (contentWidth - total) / 2f;
        // The lines sit at the vertical middle of the space inside the padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float start = left + i * (lineWidth + gapWidth);
            canvas.drawLine(start, y, start + lineWidth, y, i == selected ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Measures again with the current line count, as well as redrawing the highlight.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
