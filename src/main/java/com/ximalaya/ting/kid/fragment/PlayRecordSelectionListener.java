package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.adapter.PlayRecordAdapter;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

import java.util.List;

/**
 * Selection changes in PlayRecordFragment: keeps the selected records and the delete count. A null
 * list counts as nothing selected.
 */
class PlayRecordSelectionListener implements PlayRecordAdapter.OnSelectedPlayRecordsChangedListener {
    private final PlayRecordFragment fragment;

    PlayRecordSelectionListener(PlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectedPlayRecordsChanged(List<PlayRecord> records) {
        fragment.selectedRecords = records;
        fragment.updateCount(records == null ? 0 : records.size());
    }
}
