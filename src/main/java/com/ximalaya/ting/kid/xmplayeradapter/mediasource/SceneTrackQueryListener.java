/*
 * Receives the download-database lookup that ScenePlaylistSource.startLoad starts for one scene
 * track. A finished download marks the track downloaded and completes the load from the local
 * file. Otherwise, including a null record, it asks the content service for play info, and
 * ScenePlayInfoCallback finishes the load with this listener's latch and outputs.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import java.util.concurrent.CountDownLatch;

class SceneTrackQueryListener extends DownloadTrackListenerAdapter {
    final ConcreteTrack track;
    final CountDownLatch latch;
    final Object[] outputs;
    /**
     * Reduced Track built in startLoad, used only for the play-info request.
     */
    final Track trackInfo;
    final ScenePlaylistSource source;

    SceneTrackQueryListener(ScenePlaylistSource source, ConcreteTrack track, final CountDownLatch latch, final Object[] outputs, Track trackInfo) {
        this.source = source;
        this.track = track;
        this.latch = latch;
        this.outputs = outputs;
        this.trackInfo = trackInfo;
    }

    @Override
    public void queryTrack(DownloadTrack track) {
        // state 2: already downloaded, play from the local file
        if (track != null && track.getDownloadState() == 2) {
            this.track.setDownloaded(true);
            source.onSuccess(DataSources.builder().addChannel("local", track.getSavedFileToSdcardPath()).build(), latch, outputs);
        } else {
            source.service.getContentService().getPlayInfo(trackInfo, new ScenePlayInfoCallback(this));
        }
    }
}
