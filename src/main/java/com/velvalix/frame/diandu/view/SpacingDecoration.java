/*
 * Item decoration that gives every item spacing / 2 px on its left and right, so two neighbours
 * end up about spacing px apart.
 */
package com.velvalix.frame.diandu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts spacing px between neighbouring items (half on each side).
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops the odd pixel: spacing 9 gives 4 + 4 = 8 px between neighbours.
        // The outer edges of the first and last items also get 4 px.
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
    }
}
