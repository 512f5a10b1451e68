/*
 * Draws an ImageSpan's drawable centred on the midpoint between the font's ascent and descent,
 * rather than resting it on the baseline.
 */
package com.ximalaya.ting.kid.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn vertically centred on the text line instead of on the baseline.
 */
class CenteredImageSpan extends ImageSpan {

    CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Worked case: baseline y = 100, ascent -28 and descent 8 give a text centre of 100 +
        // (-20)/2 = 90. A drawable 20 high is then placed at 90 - 10 = 80, so it spans 80 to 100.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        // save and restore keep this translation from shifting whatever the canvas draws next.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
