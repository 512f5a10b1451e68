/*
 * A RecyclerView decoration that reserves one dp under every item and draws a line there, inset on
 * both sides by the edge gap, beneath each attached child except the last.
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

public class InnerListDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerHeight;
    private int leftInset;

    public InnerListDivider(Context context) {
        divider = new ColorDrawable(context.getResources().getColor(R.color.divider_default));
        dividerHeight = DensityUtil.dpToPx(context, 1);

        leftInset = context.getResources().getDimensionPixelOffset(R.dimen.edge_gap_h);
    }

    /**
     * The loop stops one before the last attached child, so no line is drawn below the last
     * visible view even when more items follow it. The left and right insets are the same.
     */
    public void drawDividers(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = leftInset;
        int dividerRight = parent.getWidth() - leftInset;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin, in the gap reserved by
            // getItemOffsets.
            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + dividerHeight;

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one too, gets space for the line at its bottom.
        outRect.set(0,0,0,dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent, state);
    }
}
