/*
 * Adds bottomSpace pixels of offset below the last adapter item of a RecyclerView and nothing
 * elsewhere; every other item gets zero offsets on all four sides.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpace;

    public BottomSpaceDecoration(Context context, int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The item count comes from the layout State, so with 5 items only adapter position 4 gets
        // the bottom gap.
        outRect.set(
                0,
                0,
                0,
                parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? bottomSpace : 0
        );
    }
}
