/*
 * Shows left, top and right compound drawables at fixed pixel sizes instead of their intrinsic
 * sizes. The constructors read the drawables and their sizes from XML attributes into fields.
 * Every measure pass and every setter then writes those sizes onto the drawables' bounds and
 * reinstalls them with setCompoundDrawables. The bottom slot is always passed as null.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.commonwidget.R;

public class FixDrawableTextView extends AppCompatTextView {

    /**
     * Sizes are in pixels and are filled from attributes only when the matching drawable is given
     * in XML. A drawable set later by a setter uses whatever size was read for that side, which
     * stays 0 if none was.
     */
    private int leftDrawableWidth;
    private int leftDrawableHeight;
    private Drawable leftDrawable;
    private int rightDrawableWidth;
    private int rightDrawableHeight;
    private Drawable rightDrawable;
    private int topDrawableWidth;
    private int topDrawableHeight;
    private Drawable topDrawable;


    /**
     * Kept for the resource-id setters, which load drawables through its resources.
     */
    private Context context;


    public FixDrawableTextView(Context context) {
        super(context);
        this.context = context;

        readAttributes(context, null);
    }


    public FixDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    public FixDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        readAttributes(context, attrs);
    }


    /**
     * setCompoundDrawables uses each drawable's current bounds rather than its intrinsic size, so
     * the bounds must be set before it is called. A null field clears that slot.
     */
    private void updateDrawableBounds() {
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
        }
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topDrawableWidth, topDrawableHeight);
        }
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no drawables are found, so all
        // sizes stay 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixDrawableTextView);

        leftDrawable = typedArray.getDrawable(R.styleable.FixDrawableTextView_leftDrawable);
        rightDrawable = typedArray.getDrawable(R.styleable.FixDrawableTextView_rightDrawable);
        topDrawable = typedArray.getDrawable(R.styleable.FixDrawableTextView_topDrawable);

        // 20dp in pixels is the fallback for any width or height not given in XML;
        // getDimensionPixelOffset truncates fractional pixel values to an int.
        int defaultDrawableSize = ScreenUtils.dpToPx(context, 20.0F);

        if (leftDrawable != null) {
            leftDrawableWidth = typedArray.getDimensionPixelOffset(R.styleable.FixDrawableTextView_leftDrawableWidth, defaultDrawableSize);
            leftDrawableHeight = typedArray.getDimensionPixelOffset(R.styleable.FixDrawableTextView_leftDrawableHeight, defaultDrawableSize);
        }

        if (rightDrawable != null) {
            rightDrawableWidth = typedArray.getDimensionPixelOffset(R.styleable.FixDrawableTextView_rightDrawableWidth, defaultDrawableSize);
            rightDrawableHeight = typedArray.getDimensionPixelOffset(R.styleable.FixDrawableTextView_rightDrawableHeight, defaultDrawableSize);
        }


        if (topDrawable != null) {
            topDrawableWidth = typedArray.getDimensionPixelOffset(R.styleable.FixDrawableTextView_topDrawableWidth, defaultDrawableSize);
            topDrawableHeight = typedArray.getDimensionPixelOffset(R.styleable.FixDrawableTextView_topDrawableHeight, defaultDrawableSize);
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure on every measure pass, so the sizes read at construction are
        // applied without a separate call.
        updateDrawableBounds();
    }

    /**
     * Passing null removes the left drawable; the stored left size is applied to a new one.
     */
    public void setDrawableLeft(Drawable leftDrawable) {
        this.leftDrawable = leftDrawable;
        updateDrawableBounds();
        invalidate();
    }


    public void setDrawableRight(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
        updateDrawableBounds();
        invalidate();
    }

    /**
     * Loads by resource id through the saved context; its size comes from the top size attributes.
     */
    public void setDrawableTop(int drawable) {
        this.topDrawable = context.getResources().getDrawable(drawable);
        updateDrawableBounds();
        invalidate();
    }

    public void setDrawableLeft(int leftDrawable) {
        this.leftDrawable = context.getResources().getDrawable(leftDrawable);
        updateDrawableBounds();
        invalidate();
    }

    public void setDrawableRight(int rightDrawable) {
        this.rightDrawable = context.getResources().getDrawable(rightDrawable);
        updateDrawableBounds();
        invalidate();
    }
}
