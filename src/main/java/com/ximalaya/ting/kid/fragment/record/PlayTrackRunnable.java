/*
 * Builds a Track whose id, record id and album id come from the FollowTrack's record id, set
 * record id and set id. It then requests that track's play info with a PlayInfoCallback that
 * reports back to this runnable's fragment.
 */
package com.ximalaya.ting.kid.fragment.record;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;

class PlayTrackRunnable implements Runnable {

    final RecordManageFragment fragment;
    final FollowTrack followTrack;

    PlayTrackRunnable(RecordManageFragment fragment, FollowTrack followTrack) {
        this.fragment = fragment;
        this.followTrack = followTrack;
    }

    @Override
    public void run() {
        Track track = Track.createBuilder()
                .setId(followTrack.getRecordId())
                .setRecordId(followTrack.getSetRecordId())
                .setAlbumId(followTrack.getSetId())
                .build();
        TingApplication.getInstance().getServiceManager().getContentService().getPlayInfo(track, new PlayInfoCallback(this));
    }
}
