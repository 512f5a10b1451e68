/*
 * Relays DownloadTrack values to observers: publishTrack wraps each track in a new Result2 and
 * posts it to the LiveData returned by getDownloadTrackLiveData.
 */
package com.ximalaya.ting.kid.fragment.scene.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

public class DownloadTrackViewModel extends BaseViewModel {

    private MutableLiveData<Result2<DownloadTrack>> downloadTrackLiveData;

    public DownloadTrackViewModel() {
        downloadTrackLiveData = new MutableLiveData<>();
    }

    public LiveData<Result2<DownloadTrack>> getDownloadTrackLiveData() {
        return downloadTrackLiveData;
    }

    public void publishTrack(DownloadTrack downloadTrack) {
        Result2<DownloadTrack> result = new Result2<>();
        result.setValue(downloadTrack);
        // postValue lets this be called from any thread; if several posts arrive before the main
        // thread runs, observers receive only the last one.
        downloadTrackLiveData.postValue(result);
    }
}
