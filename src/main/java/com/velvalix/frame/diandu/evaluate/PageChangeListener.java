package com.velvalix.frame.diandu.evaluate;

import android.view.View;

import com.velvalix.frame.diandu.view.PageHelper;

/**
 * Follows the current page: the pointer dots move, the record icon and divider show on sentence
 * pages, the share icon on the end page.
 */
final class PageChangeListener implements PageHelper.PageChangeListener {

    private final EvaluateActivityHD activity;

    PageChangeListener(EvaluateActivityHD activity) {
        this.activity = activity;
    }

    @Override
    public void onPageChanged(int position, boolean isEnd) {
        if (activity.pointerAdapter != null) {
            activity.pointerAdapter.updateSentences(activity.sentences, position);
            activity.pointerAdapter.notifyDataSetChanged();
        }
        activity.titleIcon.setVisibility(isEnd ? View.GONE : View.VISIBLE);
        activity.dividerLine.setVisibility(isEnd ? View.GONE : View.VISIBLE);
        activity.shareIcon.setVisibility(isEnd ? View.VISIBLE : View.GONE);
    }
}
