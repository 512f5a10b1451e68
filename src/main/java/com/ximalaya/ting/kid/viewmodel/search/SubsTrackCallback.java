package com.ximalaya.ting.kid.viewmodel.search;

import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;

import java.util.List;

/**
 * Posts each page outcome of the loader to SubsTrackViewModel.subscriptions as a fresh Event2 holding either the items loaded
 * so far or the error.
 */
class SubsTrackCallback implements PageLoadManager.Callback<SubscribeTrack> {

    private final SubsTrackViewModel viewModel;

    SubsTrackCallback(SubsTrackViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(List<SubscribeTrack> items) {
        Event2<List<SubscribeTrack>> event = new Event2<>();
        event.setValue(items);
        viewModel.subscriptions.postValue(event);
    }

    @Override
    public void onError(Throwable throwable) {
        Event2<List<SubscribeTrack>> event = new Event2<>();
        event.setError(throwable);
        viewModel.subscriptions.postValue(event);
    }
}
