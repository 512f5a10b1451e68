/*
 * Reacts to each album result from the view model. The adapter gets the list, the footer is
 * released, and load-more is switched on or off by whether another page exists. Then the total
 * count and the album ids are passed on.
 */
package com.ximalaya.ting.kid.fragment.search;

import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;

import java.util.List;

/**
 * Shows the albums found for the keyword and reports their count and ids to the manager.
 */
class AlbumResultObserver implements LiveDataObserver.OnDataChangeListener<List<SearchAlbum>> {

    final SearchAlbumFragment fragment;

    AlbumResultObserver(SearchAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(List<SearchAlbum> albums) {
        fragment.adapter.setAlbums(albums);
        fragment.recyclerView.loadMoreComplete();
        boolean hasMore = fragment.viewModel.hasMore();
        // Both calls use the one hasMore value, so when no page is left, load-more is disabled and
        // the end marker is shown together.
        fragment.recyclerView.setLoadingMoreEnabled(hasMore);
        fragment.recyclerView.setNoMore(!hasMore);
        fragment.notifyAlbumResults(fragment.viewModel.getTotalCount(), fragment.albumsToModelIds(albums));
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.recyclerView.loadMoreComplete();
        fragment.showError(throwable);
    }
}
