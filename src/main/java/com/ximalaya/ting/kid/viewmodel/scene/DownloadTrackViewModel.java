/*
 * Hands a DownloadTrack to observers by wrapping it in a fresh Event2 on each setTrack call and
 * posting it through LiveData, which lets setTrack run from any thread.
 */
package com.ximalaya.ting.kid.viewmodel.scene;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

public class DownloadTrackViewModel extends BaseViewModel {

    private MutableLiveData<Event2<DownloadTrack>> trackLiveData = new MutableLiveData<>();

    public void setTrack(DownloadTrack track) {
        // A new Event2 per call, so setting the same track twice still posts two distinct values.
        Event2<DownloadTrack> event = new Event2<>();
        event.setValue(track);
        trackLiveData.postValue(event);
    }

    public LiveData<Event2<DownloadTrack>> getTrackLiveData() {
        return trackLiveData;
    }

}
