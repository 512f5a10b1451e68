/*
 * A ListDivider whose item offsets are replaced entirely: only the last adapter item gets
 * bottomSpace pixels below it, and all other sides and items get zero.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListBottomSpaceDivider extends ListDivider{

    private int bottomSpace;

    public ListBottomSpaceDivider(Context context, int bottomSpace) {
        super(context);
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // outRect.set overwrites all four sides, so any offset the superclass would have set here
        // is discarded.
        outRect.set(
                0,
                0,
                0,
                parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? bottomSpace : 0
        );
    }
}
