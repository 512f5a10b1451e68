package com.ximalaya.ting.kid.viewmodel.album;

import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.domain.model.rank.RankAlbum;

import java.util.List;

/**
 * Posts each page outcome of the loader to RankAlbumViewModel.rankAlbums as a fresh Event2 holding either the items loaded
 * so far or the error.
 */
class RankAlbumPageCallback implements PageLoadManager.Callback<RankAlbum> {

    private final RankAlbumViewModel viewModel;

    RankAlbumPageCallback(RankAlbumViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(List<RankAlbum> items) {
        Event2<List<RankAlbum>> event = new Event2<>();
        event.setValue(items);
        viewModel.rankAlbums.postValue(event);
    }

    @Override
    public void onError(Throwable throwable) {
        Event2<List<RankAlbum>> event = new Event2<>();
        event.setError(throwable);
        viewModel.rankAlbums.postValue(event);
    }
}
