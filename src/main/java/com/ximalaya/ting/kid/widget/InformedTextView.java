/*
 * An edit field that also draws a short info string in the error colour, right-aligned inside the
 * right padding and vertically centred, on top of the normal text.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.miroria.pad.tingkid.R;

@SuppressLint("AppCompatCustomView")
public class InformedTextView extends EditText {
    private Paint infoPaint = new Paint();
    private Paint.FontMetrics fontMetrics;
    private String info;

    public InformedTextView(Context context) {
        this(context, null);
    }

    public InformedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public InformedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        infoPaint.setColor(context.getResources().getColor(R.color.error));
        infoPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        // Read once here; this is valid because the text size of infoPaint does not change
        // afterwards.
        fontMetrics = infoPaint.getFontMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(info)) {
            return;
        }

        float infoWidth = infoPaint.measureText(info);
        float infoX = getMeasuredWidth() - getPaddingRight() - infoWidth;
        // The baseline centres the glyph box, where top is negative and bottom is positive: with
        // height 100, top -30 and bottom 8, this gives (100-8+30)/2 = 61.
        float infoY = (getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(info, infoX, infoY, infoPaint);
    }

    /**
     * Null or empty removes the text. postInvalidate lets this be called from any thread, and
     * selection is turned on whenever info is set.
     */
    public void setInfo(String info) {
        this.info = info;
        setSelected(true);
        postInvalidate();
    }

}
