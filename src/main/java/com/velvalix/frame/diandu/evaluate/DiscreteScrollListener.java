/*
 * Scroll listener for the sentence cards that stores the centred card's index as the activity's
 * current position, then asks the activity's page helper to select that same index.
 */
package com.velvalix.frame.diandu.evaluate;

import com.velvalix.frame.diandu.view.discretescrollview.DiscreteScrollView;

/**
 * The centred card becomes the current sentence.
 */
final class DiscreteScrollListener implements DiscreteScrollView.ScrollListener {

    private final EvaluateActivityHD activity;

    DiscreteScrollListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onCurrentItemChanged(int position) {
        activity.currentPosition = position;
        activity.pageHelper.select(position);
    }
}
