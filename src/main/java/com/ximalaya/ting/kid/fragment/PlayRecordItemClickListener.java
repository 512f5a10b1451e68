package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.Navigator;

/**
 * Click on a play record of PlayRecordFragment: an album that is off the shelf only gives a
 * toast, otherwise the record is played.
 */
class PlayRecordItemClickListener extends OnItemClickListener.GuardedItemClickListener<PlayRecord> {
    private final PlayRecordFragment fragment;

    PlayRecordItemClickListener(PlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleItemClick(PlayRecord record) {
        fragment.sendClick(new Event.Item().setItem("album").setItemId(record.albumId));
        if (!record.isOnShelf) {
            fragment.showToastFromRes(R.string.t_album_sold_out);
        } else {
            Navigator.playRecord(fragment, record);
        }
    }
}
