package com.ximalaya.ting.kid.viewmodel.search;

import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;

import java.util.List;

/**
 * Posts each page outcome of the loader to SubsAlbumViewModel.subscriptions as a fresh Event2 holding either the items loaded
 * so far or the error.
 */
class SubsAlbumCallback implements PageLoadManager.Callback<Subscription> {

    private final SubsAlbumViewModel viewModel;

    SubsAlbumCallback(SubsAlbumViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(List<Subscription> items) {
        Event2<List<Subscription>> event = new Event2<>();
        event.setValue(items);
        viewModel.subscriptions.postValue(event);
    }

    @Override
    public void onError(Throwable throwable) {
        Event2<List<Subscription>> event = new Event2<>();
        event.setError(throwable);
        viewModel.subscriptions.postValue(event);
    }
}
