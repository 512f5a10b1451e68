package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.ListenSubscribeAlbumsLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

/**
 * Pages subscribed albums through a ListenSubscribeAlbumsLoader on the content service and exposes
 * them as Event2-wrapped Subscription lists in LiveData. The loader exists only after resetLoader,
 * and hasMore and loadMore both dereference it directly. The callback made in the constructor
 * receives every loader's results across resets.
 */
public class SubsPicBooksViewModel extends BaseViewModel {

    private ListenSubscribeAlbumsLoader loader;

    MutableLiveData<Event2<List<Subscription>>> subscriptions;

    private PageLoadManager.Callback<Subscription> callback;

    public SubsPicBooksViewModel() {
        subscriptions = new MutableLiveData<>();
        // Kept for the view model's lifetime and reattached in each resetLoader.
        callback = new SubsPicBooksCallback(this);
    }

    public MutableLiveData<Event2<List<Subscription>>> getSubscriptions() {
        return subscriptions;
    }

    public boolean hasMore() {
        // Throws if called before resetLoader, since loader starts null.
        return loader.canLoadNext();
    }

    public void loadMore() {
        loader.loadMore();
    }

    /**
     * Detaches the old loader's callback before replacing it. The last-page flag is cleared; pages come only
     * from loadMore.
     */
    public void resetLoader() {
        if (loader != null) {
            loader.setCallback((PageLoadManager.Callback<Subscription>) null);
        }
        // Built with the arguments 20 and true on the current content service.
        this.loader = new ListenSubscribeAlbumsLoader(getContentService(), 20, true);
        this.loader.setLast(false);
        this.loader.setCallback(callback);
    }
}
