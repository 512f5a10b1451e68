/*
 * Chooses between a finished download and network playback for a subscribed track. When the
 * download database reports state 2, the track is marked downloaded and its saved path becomes the
 * "local" channel. Otherwise play info is requested and SubscribePlayInfoCallback completes the
 * load. Its fields hold the pending load's latch and result slot, which the callback reads, and
 * each route counts that latch down once.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import java.util.concurrent.CountDownLatch;

class SubscribeDownloadQueryListener extends DownloadTrackListenerAdapter {

    final SubscribeMediaSource source;
    final ConcreteTrack concreteTrack;
    final CountDownLatch latch;
    final Object[] results;
    final Track track;

    SubscribeDownloadQueryListener(SubscribeMediaSource source, ConcreteTrack concreteTrack,
                                   CountDownLatch latch, Object[] results, Track track) {
        this.source = source;
        this.concreteTrack = concreteTrack;
        this.latch = latch;
        this.results = results;
        this.track = track;
    }

    @Override
    public void queryTrack(DownloadTrack downloadTrack) {
        // download state 2: the file has been fully downloaded
        if (downloadTrack != null && downloadTrack.getDownloadState() == 2) {
            concreteTrack.setDownloaded(true);
            source.onSuccess(DataSources.builder()
                            .addChannel("local", downloadTrack.getSavedFileToSdcardPath())
                            .build(),
                    latch, results);
        } else {
            // The callback reads this listener's source, track, latch and result slot to finish
            // the load.
            source.services.getContentService().getPlayInfo(track, new SubscribePlayInfoCallback(this));
        }
    }
}
