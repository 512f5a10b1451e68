/*
 * Seven callbacks for download records: deletion results for an album, one track or many tracks,
 * and query results for single or listed albums and tracks.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;

import java.util.List;

public interface DownLoadTrackListener {
    void delAlbum(DownloadAlbum downloadAlbum);
    void delTrack(DownloadTrack downloadTrack);
    void delTracks(List<DownloadTrack> downloadTracks);
    void queryAlbum(DownloadAlbum downloadAlbum);
    void queryAlbums(List<DownloadAlbum> downloadAlbums);
    void queryTrack(DownloadTrack downloadTrack);
    void queryTracks(List<DownloadTrack> downloadTracks);
}
