/*
 * Shifts the canvas before the standard TextView drawing so that a single compound drawable and
 * the text are drawn as one group centred in the view. Only the first non-null of the left, top
 * and right drawables is used, checked in that order.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于 compound drawable 和文字一起居中。
 */
@SuppressLint("AppCompatCustomView")
public class CenteredTextView extends TextView {

    public CenteredTextView(Context context) {
        super(context);
    }

    public CenteredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                // The group width is the text, the drawable padding and the drawable's intrinsic
                // width. For a 300 px view with 100 px of text, 8 px padding and a 24 px icon, the
                // group is 132 px and the content moves right by (300 - 132) / 2 = 84.
                float textWidth = getPaint().measureText(getText().toString());
                float drawablePadding = getCompoundDrawablePadding();
                float drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawablePadding + drawableWidth;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            } else {
                Drawable drawableTop = drawables[1];
                if (drawableTop != null) {
                    Rect textRect = new Rect();
                    // Height uses the tight glyph bounds of the current text, not the line height,
                    // so the vertical shift depends on which characters are shown.
                    getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), textRect);
                    float textHeight = textRect.height();
                    float drawablePadding = getCompoundDrawablePadding();
                    float drawableHeight = drawableTop.getIntrinsicHeight();
                    float bodyHeight = textHeight + drawablePadding + drawableHeight;
                    canvas.translate(0, (getHeight() - bodyHeight) / 2);
                } else {
                    Drawable drawableRight = drawables[2];
                    if (drawableRight != null) {
                        float textWidth = getPaint().measureText(getText().toString());
                        float drawablePadding = getCompoundDrawablePadding();
                        float drawableWidth = drawableRight.getIntrinsicWidth();
                        float bodyWidth = textWidth + drawablePadding + drawableWidth;
                        // For a right drawable the same offset is applied negated, so the content
                        // moves left by the same amount.
                        canvas.translate(-(getWidth() - bodyWidth) / 2, 0);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
}
