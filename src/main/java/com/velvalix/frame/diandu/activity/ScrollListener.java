/*
 * Syncs EvaluateActivity with its sentence list after a swipe. The first fully visible item
 * becomes currentIndex and the dot indicator follows. onPositionChanged runs last, so it sees the
 * new index.
 */
package com.velvalix.frame.diandu.activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * When a swipe settles, the sentence on screen becomes the current one.
 */
final class ScrollListener extends RecyclerView.OnScrollListener {

    private final EvaluateActivity activity;

    ScrollListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || activity.layoutManager == null) {
            return;
        }
        int position = activity.layoutManager.findFirstCompletelyVisibleItemPosition();
        // NO_POSITION comes back when no item is fully visible; the current index is then left
        // unchanged.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        activity.currentIndex = position;
        if (activity.indicatorAdapter != null) {
            activity.indicatorAdapter.setSelected(position);
        }
        activity.onPositionChanged();
    }
}
