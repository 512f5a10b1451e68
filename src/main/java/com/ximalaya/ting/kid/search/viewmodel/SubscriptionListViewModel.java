/*
 * Pages recently subscribed albums through a RecentSubscribeAlbumsLoader with a page size of 10
 * and publishes each page or error as a Result2 on subscriptions. initLoader must run before
 * hasMore or refresh, since both use the loader without a null check.
 */
package com.ximalaya.ting.kid.search.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.RecentSubscribeAlbumsLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.List;

public class SubscriptionListViewModel extends BaseViewModel {

    private MutableLiveData<Result2<List<Subscription>>> subscriptions = new MutableLiveData<>();

    private RecentSubscribeAlbumsLoader loader;

    public MutableLiveData<Result2<List<Subscription>>> getSubscriptions() {
        return subscriptions;
    }

    public boolean hasMore() {
        return loader.canLoadNext();
    }

    /**
     * Calls loadMore on the loader; the page reaches observers through subscriptionsCallback, not
     * as a return value.
     */
    public void refresh() {
        loader.loadMore();
    }

    /**
     * Unhooks any earlier loader so it no longer holds subscriptionsCallback, then builds a fresh
     * one from the content service.
     */
    public void initLoader() {
        if (loader != null) {
            loader.setCallback(null);
        }
        loader = new RecentSubscribeAlbumsLoader(getContentService(), 10, true);
        loader.setLast(false);
        loader.setCallback(subscriptionsCallback);
    }
    /**
     * Each outcome becomes a new Result2 posted with postValue, so it is safe to call off the main
     * thread.
     */
    private PageLoadManager.Callback<Subscription> subscriptionsCallback = new PageLoadManager.Callback<Subscription>() {

        @Override
        public void onError(Throwable error) {
            Result2<List<Subscription>> result = new Result2<>();
            result.setError(error);
            subscriptions.postValue(result);
        }

        @Override
        public void onSuccess(List<Subscription> resultList) {
            Result2<List<Subscription>> result = new Result2<>();
            result.setValue(resultList);
            subscriptions.postValue(result);
        }

    };

}
