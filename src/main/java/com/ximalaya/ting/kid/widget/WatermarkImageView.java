/*
 * A RoundCornerImageView that can paint a drawable over its whole visible area after the normal
 * image is drawn. The drawable comes from the watermark XML attribute. It is painted only after
 * setWatermarkEnabled(true), and only if that attribute resolved to a drawable.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ximalaya.ting.kid.commonwidget.R;

public class WatermarkImageView extends RoundCornerImageView {

    private Drawable watermarkDrawable;

    private boolean watermarkEnabled = false;


    public WatermarkImageView(Context context) {
        this(context, null);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WatermarkImageView);

            // -1 marks a missing watermark attribute; a drawable is loaded only when a resource id
            // was found.
            int waterLabelId = array.getResourceId(R.styleable.WatermarkImageView_watermark, -1);
            array.getFloat(R.styleable.WatermarkImageView_scaleRatio, 1);

            if (waterLabelId != -1) {
                watermarkDrawable = getResources().getDrawable(waterLabelId);
            }
            array.recycle();
        }

        new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private Rect drawingRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!watermarkEnabled) {
            return;
        }

        if (watermarkDrawable == null) {
            return;
        }

        // The rect is created once and reused, so onDraw does not allocate on every frame.
        if (drawingRect == null) {
            drawingRect = new Rect();
        }

        // getDrawingRect includes the current scroll offsets, so the watermark is stretched over
        // exactly the visible area of the view.
        getDrawingRect(drawingRect);
        watermarkDrawable.setBounds(drawingRect);
        watermarkDrawable.draw(canvas);
    }

    public void setWatermarkEnabled(boolean enabled) {
        // invalidate makes the change appear on the next draw.
        watermarkEnabled = enabled;
        invalidate();
    }
}
