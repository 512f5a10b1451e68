package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.w;

import com.ximalaya.ting.kid.baseutils.cache.ExpiringCache;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;

public class AlbumDetailCacheViewModel extends BaseViewModel {

    private ExpiringCache<Long, w<Resource<AlbumDetail>>> cache = new ExpiringCache<Long, w<Resource<AlbumDetail>>>(
            Integer.MAX_VALUE, TestModeConfig.getInstance().isProd() ? 3600000L : 60000L) {
        @Override
        protected void onEntryRemoved(boolean evicted, Long key, w<Resource<AlbumDetail>> oldValue, w<Resource<AlbumDetail>> newValue) {
            oldValue.l(new Resource<>(new ResultObserver.LoadException()));
        }
    };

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
        w<Resource<AlbumDetail>> mLiveData = cache.get(id);
        if(mLiveData == null){
            cache.trimToSize(20);
            mLiveData = new w<>();
        }
        mLiveData.n(new Resource<>(detail));
        cache.put(id, mLiveData);
    }

    public void removeDetail(long albumId) {
        cache.remove(albumId);
    }

    public void clearCache() {
        cache.evictAll();
    }

    public void updateSubscription(long albumId, boolean subscribed) {
        w<Resource<AlbumDetail>> mLiveData = cache.get(albumId);
        if (mLiveData == null) return;
        Resource<AlbumDetail> resource = mLiveData.f();
        if (resource == null || !resource.isSuccess()) return;
        AlbumDetail detail = resource.getData();
        detail.isSubscribed = subscribed;
        mLiveData.n(new Resource<>(detail));
    }
}
