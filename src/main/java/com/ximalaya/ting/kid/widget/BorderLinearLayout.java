/*
 * LinearLayout that draws straight border lines on chosen sides after its children, with optional
 * insets at the line ends. Border settings are read once from XML by raw index. At each draw it
 * also checks whether it is the first or last item of the nearest LinearLayout ancestor, so a run
 * of these can hide the border on its first or last entry.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ximalaya.ting.kid.R;

/**
 * 可以设置border的LinearLayout
 */
public class BorderLinearLayout extends LinearLayout {
    private int borderColor;
    private int borderWidth;
    /**
     * Inset applied to both ends of every line, so a 100px-wide top border with padding 8 runs
     * from x=8 to x=92.
     */
    private int borderPadding;
    /**
     * Bit mask of sides: 1 left, 2 top, 4 right, 8 bottom; for example 10 draws top and bottom
     * only.
     */
    private int borderSides;

    private boolean showFirstChildBorder = true;
    private boolean showLastChildBorder = true;

    private Paint paint;

    public BorderLinearLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Walks up from the parent until a LinearLayout is found and returns it with the view just
     * below it on that path, which is this view or a container holding it. If no LinearLayout
     * ancestor exists, first is null and the view counts as neither first nor last.
     */
    private Pair<ViewParent, ViewParent> findLinearLayoutParents() {
        ViewParent linearLayoutParent = getParent();
        ViewParent viewParent = this;
        while (linearLayoutParent != null && !(linearLayoutParent instanceof LinearLayout)) {
            viewParent = linearLayoutParent;
            linearLayoutParent = linearLayoutParent.getParent();
        }
        return new Pair<>(linearLayoutParent, viewParent);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderLinearLayout);

        borderColor = a.getColor(2, 0);
        borderWidth = a.getDimensionPixelSize(5, 0);
        borderPadding = a.getDimensionPixelSize(4, 0);
        borderSides = a.getInt(3, 0);
        showFirstChildBorder = a.getBoolean(1, showFirstChildBorder);
        showLastChildBorder = a.getBoolean(0, showLastChildBorder);

        a.recycle();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
    }

    private boolean isLastChild() {
        Pair<ViewParent, ViewParent> parents = findLinearLayoutParents();
        return parents.first != null && ((ViewGroup) (parents.first)).getChildAt(((ViewGroup) (parents.first)).getChildCount() - 1) == parents.second;
    }

    private boolean isFirstChild() {
        Pair<ViewParent, ViewParent> parents = findLinearLayoutParents();
        return parents.first != null && ((ViewGroup) (parents.first)).getChildAt(0) == parents.second;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Either check skips every side, not just one, for the matching first or last item.
        if (!showFirstChildBorder && isFirstChild()) {
            return;
        }
        if (!showLastChildBorder && isLastChild()) {
            return;
        }

        if ((borderSides & 1) > 0) {// draw left
            canvas.drawLine(0, borderPadding, 0, getHeight() - borderPadding, paint);
        }
        if ((borderSides & (1 << 1)) > 0) {//draw top
            canvas.drawLine(borderPadding, 0, getWidth() - borderPadding, 0, paint);
        }
        if ((borderSides & (1 << 2)) > 0) {//draw right
            canvas.drawLine(getWidth(), borderPadding, getWidth(), getHeight() - borderPadding, paint);
        }
        if ((borderSides & (1 << 3)) > 0) {//draw bottom
            canvas.drawLine(borderPadding, getHeight(), getWidth() - borderPadding, getHeight(), paint);
        }
    }
}
