/*
 * Draws a row of rounded vertical bars from a rolling window of recent integer samples. values
 * holds at most barCount samples: it starts as barCount zeros, addValue drops the oldest from the
 * front before appending, and reset refills it with zeros. Each sample is scaled to a bar height
 * between minBarHeight and maxBarHeight and centred vertically. addValue, reset and onDraw
 * synchronize on the view, and the updates use postInvalidate, so samples can be fed from a
 * background thread.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.LinkedList;

public class WaveView extends View {

    private int barCount = 12;
    private int maxValue = 150;
    private int barWidth;
    private int minBarHeight;
    private int maxBarHeight;
    private int barSpacing;
    private LinkedList<Integer> values = new LinkedList<>();
    private Paint paint;
    private int orientation = 0; //0:rtl ;1:ltr
    private int barColor = Color.parseColor("#FFE045");

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.barWidth = dpToPx(context, 4);
        this.minBarHeight = dpToPx(context, 1);
        this.maxBarHeight = dpToPx(context, 28);
        this.barSpacing = dpToPx(context, 2);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(barColor);
        // The stroke width equals barWidth and the cap is round, so each line renders as a bar
        // barWidth wide whose ends reach half a width beyond its endpoints.
        paint.setStrokeWidth(barWidth);

        fillWithZeros();

    }

    private int scaleValueToHeight(int value) {
        if (value == 0) {
            return minBarHeight;
        }

        // Scales linearly against maxValue. At density 1, maxBarHeight is 28 px, so value 75 gives
        // 14 px and 300 clamps to 28. Anything that scales to 1 px or less, including negative
        // values, becomes the minimum.
        float ratio = 1.0f * value / maxValue;

        int scaled = (int) (ratio * maxBarHeight);

        if (scaled > maxBarHeight) {
            return maxBarHeight;
        }

        if (scaled <= minBarHeight) {
            return minBarHeight;
        }

        return scaled;
    }

    private static int dpToPx(Context context, float dpValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension returns a float, and the cast truncates it, so fractional pixels are
        // dropped.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
    }


    /**
     * Draws the newest sample at the left edge, with each older one a slot further right. It walks
     * from the last index down to index 0.
     */
    private void drawBarsFromEnd(Canvas canvas) {
        int height = getHeight();
        int xOffset = 0;
        for (int i = values.size() - 1; i >= 0; i--) {
            Integer value = null;
            try {
                value = values.get(i);
            } catch (Exception ignore) {
            }
            if (value == null) {
                continue;
            }
            int barHeight = scaleValueToHeight(value);
            // Bars are centred on half the view height; x starts at half a bar width so the first
            // stroke begins at the left edge, and each slot advances barWidth + barSpacing.
            canvas.drawLine(barWidth / 2 + xOffset, height / 2 - barHeight / 2, barWidth / 2 + xOffset, height / 2 + barHeight / 2, paint);
            xOffset += barWidth + barSpacing;
        }
    }

    /**
     * Draws the oldest sample at the left and newer ones to its right, always walking barCount
     * slots; a slot past the end of the list is drawn as a zero, which is the minimum-height bar.
     */
    private void drawBarsFromStart(Canvas canvas) {
        int height = getHeight();
        int xOffset = 0;
        for (int i = 0; i < barCount; i++) {
            Integer value = 0;
            if (i < values.size()) {
                try {
                    value = values.get(i);
                } catch (Exception ignore) {
                }
            }
            if (value == null) {
                continue;
            }
            int barHeight = scaleValueToHeight(value);
            canvas.drawLine(barWidth / 2 + xOffset, height / 2 - barHeight / 2, barWidth / 2 + xOffset, height / 2 + barHeight / 2, paint);
            xOffset += barWidth + barSpacing;
        }
    }


    private void fillWithZeros() {
        for (int i = 0; i < barCount; i++) {
            values.add(0);
        }
    }

    /**
     * 添加一个值，最大值为maxValue
     */
    public synchronized void addValue(int value) {
        // Keeps the window at barCount: with 12 samples stored, the oldest is removed before the
        // new one is appended at the end.
        if (values.size() >= barCount) {
            values.removeFirst();
        }
        values.addLast(value);
        postInvalidate();
    }

    public synchronized void reset(){
        values.clear();
        fillWithZeros();
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Orientation 0 takes the newest-first path, 1 draws oldest-first, and any other value
        // draws no bars.
        switch (orientation) {
            case 0:
                drawBarsFromEnd(canvas);
                break;
            case 1:
                drawBarsFromStart(canvas);
                break;
        }
    }


    /**
     * The new orientation shows on the next redraw; this method does not request one.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
