package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.SubscribeTracksLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

/**
 * Pages subscribed tracks through a SubscribeTracksLoader on the content service and exposes them
 * as Event2-wrapped SubscribeTrack lists in LiveData. Call resetLoader before any other loader
 * method: getTotalCount, hasMore and loadMore all use the loader without a null check. Results
 * from each new loader reach the same callback created in the constructor.
 */
public class SubsTrackViewModel extends BaseViewModel {

    private SubscribeTracksLoader loader;

    MutableLiveData<Event2<List<SubscribeTrack>>> subscriptions;

    private PageLoadManager.Callback<SubscribeTrack> callback;

    public SubsTrackViewModel() {
        subscriptions = new MutableLiveData<>();
        callback = new SubsTrackCallback(this);
    }

    public MutableLiveData<Event2<List<SubscribeTrack>>> getSubscriptions() {
        return subscriptions;
    }

    public int getTotalCount() {
        // Unlike the search view models, this has no fallback of 0 when no loader exists yet.
        return loader.getTotalCount();
    }

    public boolean hasMore() {
        return loader.canLoadNext();
    }

    public void loadMore() {
        // Each call asks the current loader for its next page.
        loader.loadMore();
    }

    /**
     * Detaches the old loader's callback before replacing it. The last-page flag is cleared; pages come only
     * from loadMore.
     */
    public void resetLoader() {
        if (loader != null) {
            loader.setCallback((PageLoadManager.Callback<SubscribeTrack>) null);
        }
        // Built with the arguments 20 and true on the current content service.
        this.loader = new SubscribeTracksLoader(getContentService(), 20, true);
        this.loader.setLast(false);
        this.loader.setCallback(callback);
    }
}
