/*
 * Handles a tap on an album search result, in the same way the track tab handles tracks. An
 * analytics click event and a trace report are sent first, then the album is opened by its id.
 */
package com.ximalaya.ting.kid.fragment.search;

import android.util.Pair;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.SearchAlbumAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.util.Navigator;

import java.util.List;

/**
 * Reports the tapped album with its 1-based position among the results, then opens it (example
 * classes open their own album page).
 */
class VerifyCallbackAdapter implements SearchAlbumAdapter.OnSearchAlbumListener {

    final SearchAlbumFragment fragment;

    VerifyCallbackAdapter(SearchAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAlbumClick(List<SearchAlbum> albums, SearchAlbum album) {
        // The module, album id and tab name go into the Event.Item. The type, total, keyword,
        // position and result ids go on the click event. Tapping the first of 12 albums sends
        // position 1 and total 12; an album missing from the list would give position 0.
        fragment.createClickEvent(new Event.Item()
                .setModule("resultType")
                .setItemId(album.getAlbumId())
                .setItem("albumTab"))
                .setType("album")
                .setTotalNumber(albums.size())
                .setKeyword(fragment.keyWord)
                .setSrcPosition(albums.indexOf(album) + 1)
                .setResults(fragment.albumsToModelIds(albums))
                .send();
        // The trace holds the album title, the album id as text and the download-album string as
        // its extra value.
        TraceReporter.report(TraceEventId.SEARCH_RESULT_CONTENT, null,
                new Pair<>("title", album.getTitle()),
                new Pair<>("id", String.valueOf(album.getAlbumId())),
                new Pair<>("extValue", fragment.getString(R.string.download_album)));
        // Both branches navigate by album id alone; only the destination depends on
        // isExampleClass.
        if (album.isExampleClass()) {
            Navigator.openExampleAlbum(fragment, album.getAlbumId());
        } else {
            Navigator.openAlbumDefault(fragment, album.getAlbumId());
        }
    }
}
