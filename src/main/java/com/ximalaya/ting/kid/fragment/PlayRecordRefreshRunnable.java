package com.ximalaya.ting.kid.fragment;

import android.view.View;

import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

import java.util.List;

/**
 * Shows the records last delivered to PlayRecordFragment. With none, the list and the manage
 * footer are hidden, the bottom bar (go and listen) is shown and edit mode is left.
 */
class PlayRecordRefreshRunnable implements Runnable {
    private final PlayRecordFragment fragment;

    PlayRecordRefreshRunnable(PlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<PlayRecord> records = fragment.pendingRecords;
        if (records == null || records.isEmpty()) {
            fragment.recordList.setVisibility(View.GONE);
            fragment.bottomBar.setVisibility(View.VISIBLE);
            fragment.footerText.setVisibility(View.GONE);
            fragment.exitEditMode();
        } else {
            fragment.recordList.setVisibility(View.VISIBLE);
            fragment.bottomBar.setVisibility(View.GONE);
            fragment.footerText.setVisibility(View.VISIBLE);
        }
        fragment.showContent();
        // Also called for an empty list, so old rows are replaced.
        fragment.adapter.setRecords(records);
    }
}
