/*
 * Pages track search results through an AutoWordLoader and publishes each page or error as a
 * Result2 on searchTracks. initLoader creates the loader for the selected child's user data
 * service with a page size of 20. setSearchParams sets the keyword and order on it, and loadTracks
 * fetches a page. hasMore and loadTracks need initLoader to have run, while getKeyword,
 * getTrackCount and setSearchParams tolerate a missing loader.
 */
package com.ximalaya.ting.kid.search.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.util.AutoWordLoader;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.ArrayList;
import java.util.List;

public class SearchTracksViewModel extends BaseViewModel {

    private MutableLiveData<Result2<List<SearchTrack>>> searchTracks = new MutableLiveData<>();

    private AutoWordLoader trackLoader;

    public String getKeyword() {
        return trackLoader != null ? trackLoader.getKeyValue() : null;
    }

    public MutableLiveData<Result2<List<SearchTrack>>> getSearchTracks() {
        return searchTracks;
    }

    /**
     * Gives 0 before initLoader has created a loader.
     */
    public int getTrackCount() {
        return trackLoader == null ? 0 : trackLoader.getTotalCount2();
    }

    public boolean hasMore() {
        return trackLoader.canLoadNext();
    }

    /**
     * With an empty keyword no request is made; observers get a successful Result2 holding an
     * empty list, for example after a search box is cleared.
     */
    public void loadTracks() {
        if (TextUtils.isEmpty(trackLoader.getKeyword())) {
            Result2<List<SearchTrack>> result = new Result2<>();
            result.setValue(new ArrayList<>());
            searchTracks.postValue(result);
        } else {
            trackLoader.loadMore();
        }
    }

    /**
     * Unhooks the previous loader so it no longer points at searchTracksCallback. The new loader
     * is bound to the child selected now, so switching child needs another call.
     */
    public void initLoader() {
        if (trackLoader != null) {
            trackLoader.setCallback(null);
        }
        trackLoader = new AutoWordLoader(
                getAccountService().getUserDataService(getAccountService().getSelectedChild()),
                20,
                true,
                true
        );
        // The last-page flag is cleared; pages are fetched only when loadTracks calls loadMore.
        trackLoader.setLast(false);
        trackLoader.setCallback(searchTracksCallback);
    }

    /**
     * Ignored until initLoader has run, so keyword and order set earlier are lost.
     */
    public void setSearchParams(String keyword, UserDataService.SearchOrder order) {
        if (trackLoader != null) {
            trackLoader.setKeyword(keyword);
            trackLoader.filter(order);
        }
    }

    /**
     * Each page or error becomes a fresh Result2 posted with postValue, so it can be called from a
     * background thread.
     */
    private PageLoadManager.Callback<SearchTrack> searchTracksCallback = new PageLoadManager.Callback<SearchTrack>() {

        @Override
        public void onError(Throwable error) {
            Result2<List<SearchTrack>> result = new Result2<>();
            result.setError(error);
            searchTracks.postValue(result);
        }

        @Override
        public void onSuccess(List<SearchTrack> tracks) {
            Result2<List<SearchTrack>> result = new Result2<>();
            result.setValue(tracks);
            searchTracks.postValue(result);
        }

    };

}
