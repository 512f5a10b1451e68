package com.ximalaya.ting.kid.viewmodel.search;

import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;

import java.util.List;

/**
 * Posts each page outcome of the loader to SearchAlbumViewModel.albums as a fresh Event2 holding either the items loaded
 * so far or the error.
 */
class SearchAlbumCallback implements PageLoadManager.Callback<SearchAlbum> {

    private final SearchAlbumViewModel viewModel;

    SearchAlbumCallback(SearchAlbumViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(List<SearchAlbum> items) {
        Event2<List<SearchAlbum>> event = new Event2<>();
        event.setValue(items);
        viewModel.albums.postValue(event);
    }

    @Override
    public void onError(Throwable throwable) {
        Event2<List<SearchAlbum>> event = new Event2<>();
        event.setError(throwable);
        viewModel.albums.postValue(event);
    }
}
