/*
 * Gives every DownLoadTrackListener callback an empty body, so a subclass overrides only the
 * events it cares about and silently ignores the rest. The class is abstract but declares no
 * abstract method, so it is used only through subclasses, anonymous or named.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;

import java.util.List;

public abstract class DownloadTrackListenerAdapter implements DownLoadTrackListener{

    @Override
    public void delAlbum(DownloadAlbum downloadAlbum) {

    }

    @Override
    public void delTrack(DownloadTrack downloadTrack) {

    }

    @Override
    public void delTracks(List<DownloadTrack> downloadTracks) {

    }

    @Override
    public void queryAlbum(DownloadAlbum downloadAlbum) {

    }

    @Override
    public void queryAlbums(List<DownloadAlbum> downloadAlbums) {

    }

    @Override
    public void queryTrack(DownloadTrack downloadTrack) {

    }

    @Override
    public void queryTracks(List<DownloadTrack> downloadTracks) {

    }
}
