/*
 * Pages album search results for a keyword through an AutoWordLoader and exposes them as
 * Event2-wrapped lists in the albums LiveData. The expected order is resetLoader, then setKeyword,
 * then refresh. refresh either requests the next page or, with no keyword, posts an empty list
 * directly. getKeyValue and getTotalCount guard against a missing loader. hasMore and refresh use
 * the loader without a null check, so they need resetLoader to have run.
 */
package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.AutoWordLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumViewModel extends BaseViewModel {

    private AutoWordLoader loader;

    MutableLiveData<Event2<List<SearchAlbum>>> albums;

    private PageLoadManager.Callback<SearchAlbum> callback;

    public SearchAlbumViewModel() {
        albums = new MutableLiveData<>();
        // Created once and attached to every loader that resetLoader builds, so all results arrive
        // through the same callback.
        callback = new SearchAlbumCallback(this);
    }

    /**
     * Null until resetLoader has created a loader.
     */
    public String getKeyValue() {
        return loader != null ? loader.getKeyValue() : null;
    }

    public MutableLiveData<Event2<List<SearchAlbum>>> getAlbums() {
        return albums;
    }

    /**
     * Returns 0 before the first reset, otherwise the loader's getTotalCount2 value.
     */
    public int getTotalCount() {
        return loader == null ? 0 : loader.getTotalCount2();
    }


    public boolean hasMore() {
        return loader.canLoadNext();
    }

    public void refresh() {
        // Without a keyword, publish an empty result instead of loading
        if (TextUtils.isEmpty(loader.getKeyword())) {
            Event2<List<SearchAlbum>> event = new Event2<>();
            event.setValue(new ArrayList<SearchAlbum>());
            albums.postValue(event);
        } else {
            loader.loadMore();
        }
    }

    /**
     * Clearing the old loader's callback means the replaced loader no longer holds this view
     * model's callback.
     */
    public void resetLoader() {
        if (loader != null) {
            loader.setCallback((PageLoadManager.Callback<SearchAlbum>) null);
        }
        // A new loader is built for whichever child is selected at reset time, so a change of
        // child only takes effect after the next reset.
        this.loader = new AutoWordLoader(getAccountService().getUserDataService(getAccountService().getSelectedChild()), 10, true, false);
        // The last-page flag is cleared; here loading starts only through refresh.
        this.loader.setLast(false);
        this.loader.setCallback(callback);
    }

    /**
     * Silently ignored before resetLoader, so it must follow a reset to affect the next refresh.
     */
    public void setKeyword(String keyword) {
        if (loader != null) {
            loader.setKeyword(keyword);
        }
    }
}
