/*
 * Reacts to each track result from the search view model. It refreshes the adapter and the list's
 * load-more state, then reports the view model's total count. An error only releases the footer
 * and shows the error.
 */
package com.ximalaya.ting.kid.fragment.search;

import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;

import java.util.List;

/**
 * Shows the tracks found for the keyword and reports their total count to the manager.
 */
class TrackResultObserver implements LiveDataObserver.OnDataChangeListener<List<SearchTrack>> {

    final SearchTracksFragment fragment;

    TrackResultObserver(SearchTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(List<SearchTrack> tracks) {
        // The keyword is set on the adapter before the new tracks are handed over.
        fragment.adapter.setKeyword(fragment.keyWord);
        fragment.adapter.setTracks(tracks);
        fragment.recyclerView.loadMoreComplete();
        boolean hasMore = fragment.viewModel.hasMore();
        fragment.recyclerView.setLoadingMoreEnabled(hasMore);
        fragment.recyclerView.setNoMore(!hasMore);
        // Only the total count is reported here, while the album tab also sends the result ids.
        fragment.notifyTrackCount(fragment.viewModel.getTotalCount());
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.recyclerView.loadMoreComplete();
        fragment.showError(throwable);
    }
}
