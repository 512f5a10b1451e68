package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.adapter.MathVideoAdapter;
import com.velvalix.frame.diandu.bean.Knowledges;

/**
 * Plays the tapped video, with the list's mode as the player type.
 */
final class MathVideoItemListener implements MathVideoAdapter.OnItemClickListener {

    private final MathVideoListActivity activity;

    MathVideoItemListener(MathVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Knowledges knowledges, int mode) {
        PRPlayerActivity.start(activity, knowledges.getName(), knowledges.getVideo(), mode);
    }
}
