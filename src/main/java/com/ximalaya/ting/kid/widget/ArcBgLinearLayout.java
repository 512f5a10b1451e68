/*
 * Paints a filled band over the bottom of a LinearLayout whose top edge is a curve sagging toward
 * the middle. The path is rebuilt on each size change and drawn after the children, so it covers
 * them. Curve depth and fill colour come from XML, defaulting to 30dp and white.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.R;

public class ArcBgLinearLayout extends LinearLayout {

    private int arcHeight = DensityUtils.dp2px(30F);
    private int bgColor = Color.WHITE;

    private Path path;
    private Paint paint;

    public ArcBgLinearLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ArcBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ArcBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcBgLinearLayout);
            arcHeight = typedArray.getDimensionPixelSize(1, arcHeight);
            bgColor = typedArray.getColor(0, bgColor);
            typedArray.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        path.reset();
        // Example: w=400, h=300, arcHeight=60 starts the curve at y=240 on both sides; with the
        // control point at bottom centre the quadratic reaches y=270 midway, so the band is 60px
        // thick at the edges and 30px in the middle.
        path.moveTo(0, h - arcHeight);
        path.quadTo(w / 2F, h, w, h - arcHeight);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
    }
}
