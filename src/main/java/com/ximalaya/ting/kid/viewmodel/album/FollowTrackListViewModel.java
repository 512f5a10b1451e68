/*
 * Exposes a paged list of follow tracks to the UI. load builds a ReadingPageLoadManager for a
 * TrackCountPage and attaches a callback, which wraps each delivered page or failure in a Result2
 * posted to followTracks. hasMore, hasPrevious, loadNext and loadPrevious just forward to that
 * loader, so load must run first while loader is still null.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.service.page.TrackCountPage;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.ReadingPageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.List;

public class FollowTrackListViewModel extends BaseViewModel {

    /**
     * postValue lets the loader's callback fire from any thread; each post carries either data or
     * an error.
     */
    private MutableLiveData<Result2<List<FollowTrack>>> followTracks = new MutableLiveData<>();
    private ReadingPageLoadManager loader;

    private PageLoadManager.Callback<FollowTrack> callback = new PageLoadManager.Callback<FollowTrack>() {

        @Override
        public void onSuccess(List<FollowTrack> data) {
            followTracks.postValue(new Result2<List<FollowTrack>>().setValue(data));
        }

        @Override
        public void onError(Throwable throwable) {
            followTracks.postValue(new Result2<List<FollowTrack>>()
                    .setError(throwable));
        }
    };


    public MutableLiveData<Result2<List<FollowTrack>>> getFollowTracks() {
        return followTracks;
    }

    public boolean hasMore() {
        return loader.canLoadNext();
    }

    public boolean hasPrevious() {
        return loader.canLoadPrevious();
    }

    public void loadNext() {
        loader.loadMore();
    }

    public void loadPrevious() {
        loader.loadPrevious();
    }

    public void load(TrackCountPage trackCountPage) {
        // A second call keeps the existing loader and its original page, only detaching and
        // reattaching the same callback.
        if (loader != null) {
            loader.setCallback(null);
        } else {
            loader = new ReadingPageLoadManager(getContentService(),trackCountPage);
        }
        loader.setCallback(callback);
    }
}
