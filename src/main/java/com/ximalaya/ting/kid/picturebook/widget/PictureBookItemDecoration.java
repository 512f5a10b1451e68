/*
 * Adds a fixed 8dp gap to the right of every RecyclerView item and no gap on the other sides.
 */
package com.ximalaya.ting.kid.picturebook.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.ScreenUtils;

public class PictureBookItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public PictureBookItemDecoration(Context context) {
        // Converted to pixels once in the constructor, so each layout pass reuses the same value.
        spacing = ScreenUtils.dpToPx(context, 8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, spacing, 0);
    }
}
