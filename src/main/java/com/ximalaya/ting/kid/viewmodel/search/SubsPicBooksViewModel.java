package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.SubscribedPicBooksLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

/**
 * Subscribed picture books paged from the content service. hasMore and loadMore require
 * resetLoader first, since neither checks for a loader.
 */
public class SubsPicBooksViewModel extends BaseViewModel {

    private SubscribedPicBooksLoader loader;

    MutableLiveData<Event2<List<Subscription>>> subscriptions;

    private PageLoadManager.Callback<Subscription> callback;

    public SubsPicBooksViewModel() {
        subscriptions = new MutableLiveData<>();
        callback = new SubsPicBooksCallback(this);
    }

    public MutableLiveData<Event2<List<Subscription>>> getServiceProvider() {
        return subscriptions;
    }

    public boolean hasMore() {
        return loader.hasMore();
    }

    public void loadMore() {
        loader.loadMore();
    }

    /**
     * Detaches the old loader's callback before replacing it. Auto-load is off, so pages come only
     * from loadMore.
     */
    public void resetLoader() {
        if (loader != null) {
            loader.setCallback((PageLoadManager.Callback<Subscription>) null);
        }
        this.loader = new SubscribedPicBooksLoader(getContentService(), 20, true);
        this.loader.setAutoLoad(false);
        this.loader.setCallback(callback);
    }
}
