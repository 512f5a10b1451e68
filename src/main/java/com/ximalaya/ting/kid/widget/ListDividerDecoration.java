/*
 * Reserves a gap under each item except the last in getItemOffsets, then fills that same gap with
 * the divider colour in onDraw. Both methods use the same position test, so no colour is painted
 * where no space was reserved, and no reserved space is left unpainted.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miroria.pad.tingkid.R;

/**
 * Draws a line of the given height below every item except the last, across the item's width.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public ListDividerDecoration(Context context, int height) {
        this.height = height;
        paint.setColor(ContextCompat.getColor(context, R.color.list_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An item with no adapter position gets no offset and no divider.
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the gap and position 4 gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // getBottom excludes the decoration offset, so the rectangle starts at the item's edge
            // and exactly fills the reserved height.
            float top = child.getBottom();
            c.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
        }
    }
}
