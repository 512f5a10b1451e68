/*
 * A centred text view whose measure caps the width it is offered at getMaxWidth, so the text is
 * laid out and centred within that cap.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LimitedWidthCenteredTextView extends CenteredTextView {

    public LimitedWidthCenteredTextView(Context context) {
        super(context);
    }

    public LimitedWidthCenteredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedWidthCenteredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The mode stays the same and only the size is cut: AT_MOST 800 with a max of 500 becomes
        // AT_MOST 500.
        if (widthSize > getMaxWidth()) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMaxWidth(), widthMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
