/*
 * Draws a one-dp line in the default divider color along the bottom edge of each visible
 * RecyclerView row, inset by edgeGap on both sides. The line is painted in onDraw, so it lies
 * under the rows' content. getItemOffsets reserves no space, so rows keep their measured size.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

public class ListDivider extends RecyclerView.ItemDecoration {

    private Drawable dividerDrawable;
    private int dividerHeight;
    private int edgeGap;

    public ListDivider(Context context) {
        dividerDrawable = new ColorDrawable(context.getResources().getColor(R.color.divider_default));
        dividerHeight = DensityUtil.dpToPx(context, 1);
        edgeGap = context.getResources().getDimensionPixelOffset(R.dimen.edge_gap_h);
    }

    /**
     * The given margin becomes edgeGap, so it insets the line on the right as well as the left.
     */
    public ListDivider(Context context, int leftMargin) {
        dividerDrawable = new ColorDrawable(context.getResources().getColor(R.color.divider_default));
        edgeGap = leftMargin;
        dividerHeight = DensityUtil.dpToPx(context, 1);
    }

    public void drawDividers(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = edgeGap;
        int right = parent.getWidth() - edgeGap;
        int childCount = parent.getChildCount();
        // Stops at childCount - 1, so the last attached child gets no line; with zero or one child
        // nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line covers the bottom dividerHeight pixels inside the child rather than sitting
            // below it.
            int top = child.getBottom() - dividerHeight;
            int bottom = child.getBottom();
            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent, state);
    }
}
