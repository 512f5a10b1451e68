/*
 * Decides where one album track plays from. When the download database reports the track complete
 * with a saved file path, the track is marked downloaded and a "local" channel is reported.
 * Otherwise play info is requested, and AlbumPlayInfoCallback finishes the load. Each route counts
 * the shared latch down once, which releases the thread waiting in getDataSources.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import java.util.concurrent.CountDownLatch;

class AlbumDownloadQueryListener extends DownloadTrackListenerAdapter {

    final AlbumMediaSource source;
    final ConcreteTrack concreteTrack;
    final CountDownLatch latch;
    /**
     * Single-slot result array shared with the waiting getDataSources call; it receives either a
     * DataSources or a Throwable.
     */
    final Object[] results;
    final Track track;

    AlbumDownloadQueryListener(AlbumMediaSource source, ConcreteTrack concreteTrack,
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
        if (downloadTrack != null && downloadTrack.getDownloadState() == 2 &&
                !TextUtils.isEmpty(downloadTrack.getSavedFileToSdcardPath())) {
            concreteTrack.setDownloaded(true);
            source.onSuccess(DataSources.builder()
                            .addChannel("local", downloadTrack.getSavedFileToSdcardPath())
                            .build(),
                    latch, results);
        } else {
            // The minimal Track built in startLoad is what the play-info request receives; the
            // callback reads this listener's fields to complete the load.
            source.services.getContentService().getPlayInfo(track, new AlbumPlayInfoCallback(this));
        }
    }
}
