/*
 * Pages the user's recent subscribed albums through a RecentSubscribeAlbumsLoader built on the
 * content service. Results are exposed as Event2-wrapped Subscription lists in LiveData.
 * resetLoader must run before hasMore or loadMore, which use the loader without a null check.
 * After that, each loadMore requests the next page.
 */
package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.RecentSubscribeAlbumsLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

public class SubsAlbumViewModel extends BaseViewModel {

    private RecentSubscribeAlbumsLoader loader;

    MutableLiveData<Event2<List<Subscription>>> subscriptions;

    private PageLoadManager.Callback<Subscription> callback;

    public SubsAlbumViewModel() {
        subscriptions = new MutableLiveData<>();
        // One callback instance is reused by every loader that resetLoader creates.
        callback = new SubsAlbumCallback(this);
    }

    public MutableLiveData<Event2<List<Subscription>>> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Answers for the current loader only; a reset replaces it along with its paging state.
     */
    public boolean hasMore() {
        return loader.canLoadNext();
    }

    public void loadMore() {
        loader.loadMore();
    }

    /**
     * Detaches the old loader's callback before replacing it. The last-page flag is cleared; the first page
     * comes only from loadMore.
     */
    public void resetLoader() {
        if (loader != null) {
            loader.setCallback((PageLoadManager.Callback<Subscription>) null);
        }
        // Built with the arguments 10 and true; the sibling subscription view models pass 20.
        this.loader = new RecentSubscribeAlbumsLoader(getContentService(), 10, true);
        this.loader.setLast(false);
        this.loader.setCallback(callback);
    }
}
