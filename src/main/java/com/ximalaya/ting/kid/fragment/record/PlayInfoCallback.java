/*
 * Receives the play info requested by a PlayTrackRunnable and, on success, passes it with that
 * runnable's follow track to the runnable's fragment through onPlayInfoLoaded.
 */
package com.ximalaya.ting.kid.fragment.record;

import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.service.TingService;

class PlayInfoCallback extends TingService.CallbackAdapter<PlayInfo> {

    final PlayTrackRunnable runnable;

    PlayInfoCallback(PlayTrackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected void handleSuccess(PlayInfo result) {
        runnable.fragment.onPlayInfoLoaded(result, runnable.followTrack);
    }
}
