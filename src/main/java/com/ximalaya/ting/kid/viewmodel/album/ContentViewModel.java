/*
 * Singleton that caches one LiveData per ResId, holding at most 20 entries that expire after an
 * hour in production and a minute otherwise. loadContent hands out that shared LiveData and starts
 * a fetch when the entry is new, failed or a refresh is forced. fetchContent runs a copy of the
 * use case; on success it also copies album details into AlbumDetailCacheViewModel. On failure it
 * falls back to a downloaded album record. Removing an entry posts an error to its LiveData, so
 * observers can tell it is no longer cached.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ximalaya.ting.kid.baseutils.cache.ExpiringCache;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.content.Content;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.rx.recommend.ContentDetailUseCase;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;

public class ContentViewModel extends BaseViewModel {

    /**
     * Must be set before the first fetch; fetchContent only ever uses copies of it.
     */
    ContentDetailUseCase repository;

    private ExpiringCache<ResId, MutableLiveData<Resource<Content>>> contentCache = new ExpiringCache<ResId, MutableLiveData<Resource<Content>>>(
            20, TestModeConfig.getInstance().isProd() ? 3600000L : 60000L) {
        @Override
        protected void onEntryRemoved(boolean evicted, ResId key, MutableLiveData<Resource<Content>> oldValue, MutableLiveData<Resource<Content>> newValue) {
            // No identity check here, unlike the album cache, so any removal or replacement posts
            // an error to the old LiveData.
            oldValue.postValue(new Resource<>(new ResultObserver.LoadException()));
        }
    };

    private static class ContentCacheHolder {
        public static ContentViewModel instance = new ContentViewModel();
    }

    public static final ContentViewModel getInstance() {
        return ContentCacheHolder.instance;
    }

    private ContentViewModel() {
        // Injection runs once, when the holder creates the singleton.
        getTingApplication().getAppComponent().inject(this);
    }

    /**
     * Used when the network fetch fails. If the album exists in downloads, a minimal AlbumDetail
     * (status 1, cover, type, name, id) is posted as a success; otherwise the original error is
     * posted. postValue is used because the listener may run off the main thread.
     */
    private void loadAlbumFallback(ResId resId, MutableLiveData mLiveData, Throwable e) throws Exception {
        getDownloadTrackService().queryAlbum(resId.getId(), new DownloadTrackListenerAdapter() {
            @Override
            public void queryAlbum(DownloadAlbum album) {
                if (album == null) {
                    mLiveData.postValue(new Resource<>(e));
                } else {
                    AlbumDetail albumDetail = (AlbumDetail) AlbumDetail.createBuilder()
                            .setStatus(1)
                            .setCoverImageUrl(album.getCoverImageUrl())
                            .setType(album.getType())
                            .setName(album.getName())
                            .setType(album.getType())
                            .setId(album.getAlbumId())
                            .build();
                    mLiveData.postValue(new Resource<Content>(albumDetail));
                }
            }
        });
    }

    private void fetchContent(MutableLiveData<Resource<Content>> mLiveData, ResId resId) {
        // setValue requires the main thread, so loadContent and its callers must run there.
        mLiveData.setValue(new Resource<Content>(true));
        // Each fetch gets its own copy, so setting this resId doesn't affect another fetch in
        // progress.
        ContentDetailUseCase useCase = repository.copy();
        useCase.setResId(resId);
        useCase
                .execute((content -> {
                            if (content instanceof AlbumDetail) {
                                // Album details are also stored in the album cache, so observers
                                // there receive the same object.
                                AlbumDetailCacheViewModel.getInstance().putDetail((AlbumDetail) content);
                            }
                            mLiveData.postValue(new Resource<>(content));
                        }),
                        (e -> loadAlbumFallback(resId, mLiveData, e))
                );
    }

    public LiveData<Resource<Content>> getContent(ResId resId) {
        return loadContent(resId, false);
    }

    public LiveData<Resource<Content>> loadContent(ResId resId, boolean forceRefresh) {
        MutableLiveData<Resource<Content>> mLiveData = contentCache.get(resId);
        if (mLiveData == null) {
            mLiveData = new MutableLiveData<>();
            mLiveData.setValue(new Resource<Content>());
            contentCache.put(resId, mLiveData);
        }
        // Example: the first call for a ResId stores an initial Resource and fetches. A later call
        // after success returns the cached LiveData without fetching, unless forceRefresh is true.
        // After expiry, get returns null and the cycle starts again.
        if (mLiveData.getValue().isInit() || mLiveData.getValue().isError() || forceRefresh) {
            fetchContent(mLiveData, resId);
        }
        return mLiveData;
    }

    public LiveData<Resource<Content>> getContentWithLogin(ResId resId){
        // Logged-in users always refetch, so account-specific fields are current; logged-out users
        // get the cached value.
        return loadContent(resId, getAccountService().hasLogin());
    }

    public void removeAllObservers(Observer owner) {
        // Iterates a snapshot, so removing observers can't interfere with changes to the cache
        // itself.
        for (LiveData liveData : contentCache.snapshot().values()) {
            liveData.removeObserver(owner);
        }
    }

    public void evictContent(ResId resId) {
        // Removing fires onEntryRemoved, which posts an error to that entry's observers.
        contentCache.remove(resId);
        if (resId.getResType() == ResId.RES_TYPE_ALBUM) {
            AlbumDetailCacheViewModel.getInstance().removeDetail(resId.getId());
        }
    }

    public void clearCache() {
        contentCache.evictAll();
        AlbumDetailCacheViewModel.getInstance().clearCache();
    }

    public void updateSubscription(ResId resId, boolean subscribed) {
        if (resId.getResType() == ResId.RES_TYPE_ALBUM) {
            // Updated first in the album cache, then in this cache's own entry, if one holds a
            // successful result.
            AlbumDetailCacheViewModel.getInstance().updateSubscription(resId.getId(), subscribed);
        }
        MutableLiveData<Resource<Content>> mLiveData = contentCache.get(resId);
        if (mLiveData == null) return;
        Resource<Content> resource = mLiveData.getValue();
        if (resource == null || !resource.isSuccess()) return;
        Content content = resource.getData();
        content.setSubscribed(subscribed);
        mLiveData.setValue(new Resource<>(content));
    }

}
