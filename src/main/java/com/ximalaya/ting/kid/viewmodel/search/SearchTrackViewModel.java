/*
 * Pages track search results for a keyword through an AutoWordLoader and publishes them as
 * Event2-wrapped lists in the tracks LiveData. Call resetLoader first, then setKeyword, then
 * refresh. An empty keyword makes refresh post an empty list instead of loading. getKeyValue and
 * getTotalCount tolerate a missing loader, but hasMore and refresh do not.
 */
package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.AutoWordLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.ArrayList;
import java.util.List;

public class SearchTrackViewModel extends BaseViewModel {

    private AutoWordLoader loader;

    MutableLiveData<Event2<List<SearchTrack>>> tracks;

    private PageLoadManager.Callback<SearchTrack> callback;

    public SearchTrackViewModel() {
        tracks = new MutableLiveData<>();
        callback = new SearchTrackCallback(this);
    }

    public String getKeyValue() {
        // Null before any reset.
        return loader != null ? loader.getKeyValue() : null;
    }

    public MutableLiveData<Event2<List<SearchTrack>>> getTracks() {
        return tracks;
    }

    public int getTotalCount() {
        // Returns 0 when no loader exists yet.
        return loader == null ? 0 : loader.getTotalCount2();
    }

    public boolean hasMore() {
        return loader.canLoadNext();
    }

    /**
     * With a keyword set, each call asks the loader for its next page rather than reloading from
     * the start.
     */
    public void refresh() {
        // Without a keyword, publish an empty result instead of loading
        if (TextUtils.isEmpty(loader.getKeyword())) {
            Event2<List<SearchTrack>> event = new Event2<>();
            event.setValue(new ArrayList<SearchTrack>());
            tracks.postValue(event);
        } else {
            loader.loadMore();
        }
    }

    public void resetLoader() {
        if (loader != null) {
            // Unhooks the old loader so it no longer refers to the shared callback.
            loader.setCallback((PageLoadManager.Callback<SearchTrack>) null);
        }
        // Uses the selected child's user data service with the arguments 20, true, true, unlike
        // the album search, which passes 10, true, false.
        this.loader = new AutoWordLoader(getAccountService().getUserDataService(getAccountService().getSelectedChild()), 20, true, true);
        // Reset clears the last-page flag, so hasMore on the fresh loader is decided by the loader
        // from this state.
        this.loader.setLast(false);
        this.loader.setCallback(callback);
    }

    public void setKeyword(String keyword) {
        if (loader != null) {
            loader.setKeyword(keyword);
        }
    }
}
