/*
 * Pages through follow tracks into a LiveData of events, loading in both directions: loadNextPage
 * fetches further pages, and refresh calls loadPrevious on the same loader. startLoading must run
 * first, because every other method uses the loader it creates.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.service.page.TrackCountPage;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.ReadingPageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

public class ReadingsViewModel extends BaseViewModel {

    MutableLiveData<Event2<List<FollowTrack>>> readings;
    private PageLoadManager.Callback<FollowTrack> pageCallback;
    private ReadingPageLoadManager pageLoader;

    public ReadingsViewModel() {
        readings = new MutableLiveData<>();
        pageCallback = new ReadingsPageCallback(this);
    }

    public MutableLiveData<Event2<List<FollowTrack>>> getReadings() {
        return readings;
    }

    public boolean hasMoreData() {
        return pageLoader.canLoadNext();
    }

    public boolean isLoading() {
        return pageLoader.isLoading();
    }

    public void loadNextPage() {
        pageLoader.loadMore();
    }

    public void refresh() {
        pageLoader.loadPrevious();
    }

    public void startLoading(TrackCountPage params) {
        // An existing loader is kept rather than replaced. Its callback is cleared and set again,
        // and the params from a later call are not applied.
        if (pageLoader != null) {
            pageLoader.setCallback(null);
        } else {
            pageLoader = new ReadingPageLoadManager(getContentService(), params);
        }
        pageLoader.setCallback(pageCallback);
    }

}
