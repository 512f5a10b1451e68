/*
 * RecyclerView decoration that reserves and paints divider lines between the cells of a grid.
 * getItemOffsets leaves room to the right of each cell not in the last column and below each cell
 * not in the last row. onDraw fills those gaps with the divider colour. Both use the same column
 * and last-row arithmetic. That arithmetic assumes every item takes exactly one span.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miroria.pad.tingkid.R;

/**
 * Grid lines between cells: each cell gets a divider on its right (except in the last column) and
 * below it (except in the last row).
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Divider thickness in pixels, used both as the reserved offset and as the painted width.
     */
    private final int size;
    private final Paint paint = new Paint();

    public DividerGridItemDecoration(Context context) {
        size = context.getResources().getDimensionPixelSize(R.dimen.divider_line);
        paint.setColor(ContextCompat.getColor(context, R.color.list_divider));
    }

    /**
     * Any layout manager other than GridLayoutManager is treated as a single column, so only
     * bottom dividers appear.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as items being removed, get no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        // With spanCount 3, positions 2, 5 and 8 end their rows and get no right gap.
        boolean lastColumn = (position + 1) % spanCount == 0;
        // This is the first position of the final row. For 7 items in 3 columns, 6 % 3 + 1 = 1
        // item sits in that row, so it starts at 6. For 9 items it holds 3 and starts at 6. For 0
        // items the result is 0.
        int lastRowStart = itemCount - ((itemCount - 1) % spanCount + 1);
        boolean lastRow = position >= lastRowStart;
        // Only the right and bottom edges are offset, so the divider between two cells comes from
        // the cell on its left or above it.
        outRect.set(0, 0, lastColumn ? 0 : size, lastRow ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        // The last-row start depends only on the item count and span count, so it is computed once
        // per draw rather than per child.
        int lastRowStart = itemCount - ((itemCount - 1) % spanCount + 1);
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean lastColumn = (position + 1) % spanCount == 0;
            // Bottom line spans the cell and any gap to its right; right line spans the cell height.
            if (position < lastRowStart) {
                // The bottom line is extended by size past the right edge when a right divider
                // follows, so the corner where the two lines cross is filled.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + (lastColumn ? 0 : size), child.getBottom() + size, paint);
            }
            if (!lastColumn) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
