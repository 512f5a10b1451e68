/*
 * Pages the user's subscribed tracks through a SubscribeTracksLoader with a page size of 20 and
 * publishes each page or error as a Result2 on subscribeTracks. initLoader must run before
 * getTrackCount, hasMore or refresh, which use the loader without a null check.
 */
package com.ximalaya.ting.kid.search.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.SubscribeTracksLoader;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.List;

public class SubscribeTrackListViewModel extends BaseViewModel {
    
    private MutableLiveData<Result2<List<SubscribeTrack>>> subscribeTracks = new MutableLiveData<>();

    private SubscribeTracksLoader loader;

    public MutableLiveData<Result2<List<SubscribeTrack>>> getSubscribeTracks() {
        return subscribeTracks;
    }

    public int getTrackCount() {
        return loader.getTotalCount();
    }

    public boolean hasMore() {
        return loader.canLoadNext();
    }

    /**
     * Only asks the loader for more, and the result arrives later through subscribeTracksCallback
     * rather than as a return value.
     */
    public void refresh() {
        loader.loadMore();
    }

    /**
     * The previous loader is unhooked before it is replaced, so it no longer points at
     * subscribeTracksCallback.
     */
    public void initLoader() {
        if (loader != null) {
            loader.setCallback(null);
        }
        loader = new SubscribeTracksLoader(getContentService(), 20, true);
        loader.setLast(false);
        loader.setCallback(subscribeTracksCallback);
    }

    /**
     * Wraps each outcome in a new Result2 and posts it with postValue, so it works from any
     * thread.
     */
    private PageLoadManager.Callback<SubscribeTrack> subscribeTracksCallback = new PageLoadManager.Callback<SubscribeTrack>() {

        @Override
        public void onError(Throwable error) {
            Result2<List<SubscribeTrack>> result = new Result2<>();
            result.setError(error);
            subscribeTracks.postValue(result);
        }

                @Override
        public void onSuccess(List<SubscribeTrack> resultList) {
            Result2<List<SubscribeTrack>> result = new Result2<>();
            result.setValue(resultList);
            subscribeTracks.postValue(result);
        }

    };

}
