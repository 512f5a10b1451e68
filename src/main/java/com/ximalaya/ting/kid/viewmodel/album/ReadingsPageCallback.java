package com.ximalaya.ting.kid.viewmodel.album;

import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;

import java.util.List;

/**
 * Posts each page outcome of the loader to ReadingsViewModel.readings as a fresh Event2 holding either the items loaded
 * so far or the error.
 */
class ReadingsPageCallback implements PageLoadManager.Callback<FollowTrack> {

    private final ReadingsViewModel viewModel;

    ReadingsPageCallback(ReadingsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(List<FollowTrack> items) {
        Event2<List<FollowTrack>> event = new Event2<>();
        event.setValue(items);
        viewModel.readings.postValue(event);
    }

    @Override
    public void onError(Throwable throwable) {
        Event2<List<FollowTrack>> event = new Event2<>();
        event.setError(throwable);
        viewModel.readings.postValue(event);
    }
}
