/*
 * Completes a subscribed track's load after no finished download was found. It converts the
 * play-info reply into either an "asRemote" data source or an error. It reports through the owning
 * source's onSuccess or onError, which fill the listener's result slot and release the waiting
 * getDataSources call.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SkippableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;

class SubscribePlayInfoCallback extends TingService.CallbackAdapter<PlayInfo> {

    final SubscribeDownloadQueryListener listener;

    SubscribePlayInfoCallback(SubscribeDownloadQueryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(Throwable e) {
        // Logs the track id under the "Favorite.getDataSource" key before onError classifies the
        // failure.
        PlayerLogger.log("Favorite.getDataSource", "trackId:" + listener.concreteTrack.getTrackId());
        listener.source.onError(e, listener.latch, listener.results);
    }

    @Override
    protected void handleSuccess(PlayInfo value) {
        // An out-of-sale track becomes a skippable error and a missing data source address becomes
        // a source error; in both cases nothing on the track is changed.
        if (value.isOutOfSales()) {
            listener.source.onError(new SkippableException(), listener.latch, listener.results);
        } else if (TextUtils.isEmpty(value.dataSource)) {
            listener.source.onError(new SourceException(), listener.latch, listener.results);
        } else {
            ConcreteTrack concreteTrack = listener.concreteTrack;
            // The pre- and post-patch values ride on the track's subtitle and artist-name fields
            // before the source is reported.
            concreteTrack.setSubtitle(value.prePatch);
            concreteTrack.setArtistName(value.postPatch);
            listener.source.onSuccess(DataSources.builder()
                            .addChannel("asRemote", value.dataSource)
                            .build(),
                    listener.latch, listener.results);
        }
    }
}
