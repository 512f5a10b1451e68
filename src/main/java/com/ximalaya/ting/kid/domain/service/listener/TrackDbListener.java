/*
 * Receives the results of download database loads and searches: tracks with a state code, one
 * album together with the id that was asked for, all albums, and listen history items with a total
 * count.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.history.ListenHistoryItem;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;

import java.util.List;

/**
 * Results of download database loads and searches.
 */
public interface TrackDbListener {

    void onLoadTracks(int state, List<DownloadTrack> tracks);

    void onLoadAlbum(long albumId, DownloadAlbum album);

    void onLoadAlbums(List<DownloadAlbum> albums);

    void onSearchTracks(int state, List<DownloadTrack> tracks);

    void onSearchListenHistoryItems(List<ListenHistoryItem> items, int totalCount);
}
