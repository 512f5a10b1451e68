package com.velvalix.frame.diandu.activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * While the page strip is dragged the bar stays up (its hide timer restarts).
 */
final class PreviewScrollListener extends RecyclerView.OnScrollListener {

    private final PRViewActivity activity;

    PreviewScrollListener(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            activity.showBottomBar(true);
        }
    }
}
