/*
 * Turns the remote play-info reply for a scene playlist track into the outcome of its load, using
 * the track, latch and output array held by the SceneTrackQueryListener that created it.
 * Out-of-sale tracks fail with SkippableException and a missing data source with SourceException.
 * A usable reply copies the patch fields onto the track and completes the load with a remote
 * channel.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SkippableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;

class ScenePlayInfoCallback extends TingService.CallbackAdapter<PlayInfo> {
    final SceneTrackQueryListener listener;

    ScenePlayInfoCallback(SceneTrackQueryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleSuccess(PlayInfo playInfo) {
        // Out-of-sale is checked first, so it takes precedence over an empty data source.
        if (playInfo.isOutOfSales()) {
            listener.source.onError(new SkippableException(), listener.latch, listener.outputs);
        } else if (TextUtils.isEmpty(playInfo.dataSource)) {
            listener.source.onError(new SourceException(), listener.latch, listener.outputs);
        } else {
            // prePatch goes to the subtitle and postPatch to the artist name of the shared track,
            // before success is reported.
            listener.track.setSubtitle(playInfo.prePatch);
            listener.track.setArtistName(playInfo.postPatch);
            listener.source.onSuccess(DataSources.builder().addChannel("asRemote", playInfo.dataSource).build(), listener.latch, listener.outputs);
        }
    }

    @Override
    protected void handleError(Throwable t) {
        // Logs under a scene-specific label, then forwards the throwable as-is.
        PlayerLogger.log("Scene.getDataSource", "trackId:" + listener.track.getTrackId());
        listener.source.onError(t, listener.latch, listener.outputs);
    }
}
