/*
 * Extends the pager snap helper so the list jumps straight to a chosen item once attached. Call
 * setStartPosition before attachToRecyclerView, or the jump does not happen.
 */
package com.velvalix.frame.diandu.view;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page-by-page snapping that opens at a start position.
 */
public class SnapScrollHelper extends PagerSnapHelper {

    private int startPosition;

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // A null view (the detach call) and start positions of zero or below cause no scroll.
        if (recyclerView != null && startPosition > 0) {
            recyclerView.scrollToPosition(startPosition);
        }
    }
}
