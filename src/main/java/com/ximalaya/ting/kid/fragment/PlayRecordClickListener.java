package com.ximalaya.ting.kid.fragment;

import android.view.View;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks in PlayRecordFragment: the footer toggles edit mode, "count" deletes the selected
 * records and "manage" toggles select-all.
 */
class PlayRecordClickListener implements View.OnClickListener {
    private final PlayRecordFragment fragment;

    PlayRecordClickListener(PlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The footer is inflated on its own, so it is matched by reference; the others by id.
        if (v == fragment.footerText) {
            // The footer is selected exactly while editing.
            if (fragment.footerText.isSelected()) {
                fragment.sendItemClick("finish");
                fragment.exitEditMode();
            } else {
                fragment.sendItemClick("edit");
                fragment.enterEditMode();
            }
        } else if (v.getId() == R.id.count) {
            fragment.sendItemClick("delete");
            // A snapshot, so the removal does not depend on the selection cleared just after.
            List<PlayRecord> target = new ArrayList<>(fragment.selectedRecords);
            fragment.userDataService.removePlayRecord(target);
            fragment.deselectAll();
            fragment.updateCount(0);
        } else if (v.getId() == R.id.manage) {
            fragment.sendItemClick("select-all");
            if (fragment.manageText.isSelected()) {
                fragment.deselectAll();
            } else {
                fragment.selectAll();
            }
        }
    }
}
