/*
 * Gives every grid item the same 10dp inset on all four sides, so two neighbouring items end up
 * 20dp apart.
 */
package com.ximalaya.ting.kid.fragment.story;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.DensityUtils;

/**
 * Even spacing around every work in the five-column grid.
 */
class StoryItemDecoration extends RecyclerView.ItemDecoration {

    final ListStoryFragment fragment;

    /**
     * Converted to pixels once, when the decoration is created, and reused for every item.
     */
    private final int spacing = DensityUtils.dp2px(10f);

    StoryItemDecoration(ListStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
