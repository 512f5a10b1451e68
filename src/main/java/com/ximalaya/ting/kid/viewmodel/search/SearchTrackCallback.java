package com.ximalaya.ting.kid.viewmodel.search;

import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;

import java.util.List;

/**
 * Posts each page outcome of the loader to SearchTrackViewModel.tracks as a fresh Event2 holding either the items loaded
 * so far or the error.
 */
class SearchTrackCallback implements PageLoadManager.Callback<SearchTrack> {

    private final SearchTrackViewModel viewModel;

    SearchTrackCallback(SearchTrackViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(List<SearchTrack> items) {
        Event2<List<SearchTrack>> event = new Event2<>();
        event.setValue(items);
        viewModel.tracks.postValue(event);
    }

    @Override
    public void onError(Throwable throwable) {
        Event2<List<SearchTrack>> event = new Event2<>();
        event.setError(throwable);
        viewModel.tracks.postValue(event);
    }
}
