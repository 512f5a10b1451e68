package com.velvalix.frame.diandu.evaluate;

import com.velvalix.frame.diandu.adapter.SentenceAdapterHD;

/**
 * A tap on a card beside the centre brings it to the centre.
 */
final class SentenceClickListener implements SentenceAdapterHD.OnSentenceClickListener {

    private final EvaluateActivityHD activity;

    SentenceClickListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onSentenceClick(int position) {
        if (position != activity.currentPosition && activity.canScroll) {
            activity.sentenceView.smoothScrollToPosition(position);
        }
    }
}
