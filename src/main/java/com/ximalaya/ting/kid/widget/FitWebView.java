/*
 * Limits the web view's width to the smallest of the offered width, 500dp and the offered height,
 * and passes that to the web view as an exact width.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jaltalor.platform.utils.DensityUtils;
import com.tencent.smtt.sdk.WebView;

public class FitWebView extends WebView {

    public FitWebView(Context context) {
        super(context);
    }

    public FitWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        Log.v("FitWebView", "onMeasure " + desiredWidth + ", " + desiredHeight);

        // E.g. 1080 by 800 offered, with 500dp at 1000px, gives 800, so the width never exceeds
        // the offered height.
        int shouldWidth = Math.min(Math.min(desiredWidth, DensityUtils.dp2px(500.0F)), desiredHeight);

        // An offered width or height of zero makes this 0, and the default measuring is used
        // unchanged.
        if (shouldWidth <= 0) {
            //if there is not enough space, let super to handle
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int exactlyWidthMeasureSpec = MeasureSpec.makeMeasureSpec(shouldWidth, MeasureSpec.EXACTLY);
        super.onMeasure(exactlyWidthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(exactlyWidthMeasureSpec, heightMeasureSpec);
    }
}
