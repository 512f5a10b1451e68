/*
 * Process-wide singleton that keeps one LiveData per album id, so every screen observing an album
 * shares it. Entries expire after an hour in production and after a minute otherwise. When an
 * entry is dropped or replaced by a different LiveData, the old one receives an error Resource, so
 * its observers stop showing data that is no longer tracked. putDetail and updateSubscription both
 * publish with setValue, so callers must be on the main thread.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.baseutils.cache.ExpiringCache;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;

public class AlbumDetailCacheViewModel extends BaseViewModel {

    /**
     * The size bound is effectively unlimited; putDetail trims the cache explicitly instead.
     */
    private ExpiringCache<Long, MutableLiveData<Resource<AlbumDetail>>> cache = new ExpiringCache<Long, MutableLiveData<Resource<AlbumDetail>>>(
            Integer.MAX_VALUE, TestModeConfig.getInstance().isProd() ? 3600000L : 60000L) {
        @Override
        protected void onEntryRemoved(boolean evicted, Long key, MutableLiveData<Resource<AlbumDetail>> oldValue, MutableLiveData<Resource<AlbumDetail>> newValue) {
            // putDetail stores back the same LiveData it fetched, and this check stops that re-put
            // from posting an error over the fresh value.
            if (oldValue != newValue) {
                oldValue.postValue(new Resource<>(new ResultObserver.LoadException()));
            }
        }
    };

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class AlbumDetailCacheHolder {
        public static AlbumDetailCacheViewModel instance = new AlbumDetailCacheViewModel();
    }

    public static final AlbumDetailCacheViewModel getInstance() {
        return AlbumDetailCacheHolder.instance;
    }

    private AlbumDetailCacheViewModel() {

    }

    public void putDetail(AlbumDetail detail) {
        long id = detail.id;
        MutableLiveData<Resource<AlbumDetail>> mLiveData = cache.get(id);
        if(mLiveData == null){
            // Trimming happens only when a new album id is about to be added; updating a known id
            // never drops entries.
            cache.trimToSize(20);
            mLiveData = new MutableLiveData<>();
        }
        mLiveData.setValue(new Resource<>(detail));
        cache.put(id, mLiveData);
    }

    public void removeDetail(long albumId) {
        cache.remove(albumId);
    }

    public void clearCache() {
        cache.evictAll();
    }

    public void updateSubscription(long albumId, boolean subscribed) {
        MutableLiveData<Resource<AlbumDetail>> mLiveData = cache.get(albumId);
        if (mLiveData == null) return;
        Resource<AlbumDetail> resource = mLiveData.getValue();
        if (resource == null || !resource.isSuccess()) return;
        AlbumDetail detail = resource.getData();
        // Mutates the cached detail object itself, then wraps it in a new Resource so observers
        // are notified.
        detail.isSubscribed = subscribed;
        mLiveData.setValue(new Resource<>(detail));
    }
}
