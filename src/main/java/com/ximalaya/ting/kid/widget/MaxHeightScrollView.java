/*
 * ScrollView whose height is capped at a limit worked out once at construction, from an optional
 * pixel dimension and an optional fraction of the screen height. readAttributes fills those two
 * values from XML, and computeMaxHeight turns them into maxHeightPx. onMeasure then lowers the
 * height spec to that cap before the normal ScrollView measure.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.ximalaya.ting.kid.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Cap in pixels, set once by computeMaxHeight; a later change of screen height does not update
     * it.
     */
    private float maxHeightPx;
    private float maxHeightRatio = 0;           //单位：0～1
    private float maxHeightDimen = 0;           //单位：px

    private void computeMaxHeight() {
        // With neither value set the cap is 60% of the screen, e.g. 1200 px on a 2000 px screen.
        // With both set the smaller wins, e.g. dimen 800 and ratio 0.5 on 2000 px give min(800,
        // 1000) = 800.
        if (maxHeightDimen <= 0 && maxHeightRatio <= 0) {
            maxHeightPx = getScreenHeight(getContext()) * 0.6f;
        } else if (maxHeightDimen > 0 && maxHeightRatio <= 0) {
            maxHeightPx = maxHeightDimen;
        } else if (maxHeightDimen <= 0 && maxHeightRatio > 0) {
            maxHeightPx = getScreenHeight(getContext()) * maxHeightRatio;
        } else {
            maxHeightPx = Math.min(maxHeightDimen, getScreenHeight(getContext()) * maxHeightRatio);
        }
    }

    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    private void readAttributes(Context ctx, AttributeSet attrs) {
        TypedArray array = ctx.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            // index 1: height ratio, index 0: height dimension
            if (attr == 1) {
                maxHeightRatio = array.getFloat(attr, 0);
            } else if (attr == 0) {
                maxHeightDimen = array.getDimension(attr, 0);
            }
        }

        array.recycle();
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before computeMaxHeight, which depends on them; the one-argument
        // constructor skips reading and so always gets the 60% default.
        readAttributes(context, attrs);
        computeMaxHeight();
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        computeMaxHeight();
    }

    public MaxHeightScrollView(Context context) {
        super(context);
        computeMaxHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        // Each mode is kept but its size is lowered to the cap, e.g. AT_MOST 1500 with a cap of
        // 1200 becomes AT_MOST 1200; sizes already below the cap pass unchanged.
        if (specMode == MeasureSpec.EXACTLY) {
            if (specSize > maxHeightPx) {
                specSize = (int) maxHeightPx;
            }
        }

        if (specMode == MeasureSpec.UNSPECIFIED) {
            if (specSize > maxHeightPx) {
                specSize = (int) maxHeightPx;
            }
        }

        if (specMode == MeasureSpec.AT_MOST) {
            if (specSize > maxHeightPx) {
                specSize = (int) maxHeightPx;
            }
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specSize, specMode));
    }
}
