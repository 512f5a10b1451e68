/*
 * Draws an optional decoration icon centered over a rounded-corner image, through the base class's
 * clock-icon drawing hook. setDecorType turns on both the decoration and the base class's black
 * layer, and clearDecor turns both off and resets the type. The icon drawable is created lazily
 * and cached until the type changes or the decoration is cleared.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.miroria.pad.tingkid.R;

public class ExampleSectionImageView extends RoundCornerImageView {

    public static final int DECOR_NONE = 0;
    public static final int DECOR_UNDO = 1;

    private Drawable decorDrawable;
    private int decorType;
    private boolean showDecor;

    public ExampleSectionImageView(Context context) {
        this(context, null);
    }

    public ExampleSectionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExampleSectionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable getDecorDrawable() {
        if (decorDrawable == null) {
            if (decorType == DECOR_NONE) {
                return null;
            }
            // Any non-zero type other than DECOR_UNDO gets the clock icon.
            int resId = decorType == DECOR_UNDO ? R.drawable.icon_class_undo : R.drawable.icon_class_clock;
            Drawable decorDrawable = ContextCompat.getDrawable(getContext(), resId);
            if (decorDrawable == null) {
                return null;
            }
            // Centered using the measured size at creation, e.g. a 200x120 view and a 48x48 icon
            // give bounds 76,36 to 124,84; the cached drawable keeps these bounds.
            int startX = getMeasuredWidth() / 2 - decorDrawable.getIntrinsicWidth() / 2;
            int startY = getMeasuredHeight() / 2 - decorDrawable.getIntrinsicHeight() / 2;
            decorDrawable.setBounds(startX, startY, startX + decorDrawable.getIntrinsicWidth(),
                    startY + decorDrawable.getIntrinsicHeight());
            this.decorDrawable = decorDrawable;
        }
        return decorDrawable;
    }

    @Override
    protected void drawClockIcon(Canvas canvas) {
        if (!showDecor || decorType == DECOR_NONE) {
            return;
        }
        Drawable d = getDecorDrawable();
        if (d != null) {
            d.draw(canvas);
        }
    }

    public void setDecorType(int decorType) {
        // Setting the same type again keeps the cached drawable and its bounds.
        if (this.decorType != decorType) {
            decorDrawable = null;
        }
        this.decorType = decorType;
        blackLayerEnable = showDecor = true;
    }

    public void clearDecor() {
        decorDrawable = null;
        decorType = DECOR_NONE;
        // Also resets the type, so a later drawClockIcon returns early even before setDecorType is
        // called.
        blackLayerEnable = showDecor = false;
    }
}
