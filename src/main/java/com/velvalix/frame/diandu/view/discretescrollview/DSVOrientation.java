/*
 * Maps each scroll direction to the RecyclerView orientation constant that
 * DiscreteScrollView.setOrientation passes to its layout manager.
 */
package com.velvalix.frame.diandu.view.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll direction of a DiscreteScrollView.
 */
public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL);

    final int recyclerOrientation;

    DSVOrientation(int recyclerOrientation) {
        this.recyclerOrientation = recyclerOrientation;
    }
}
