package com.velvalix.frame.diandu.evaluate;

import com.velvalix.frame.diandu.adapter.SentenceAdapter2;

/**
 * A tap on a card beside the centre brings it to the centre.
 */
final class SentenceClickListener implements SentenceAdapter2.OnSentenceClickListener {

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
