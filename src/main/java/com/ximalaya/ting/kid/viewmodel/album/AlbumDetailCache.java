package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.baseutils.cache.ExpiringCache;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.viewmodel.common.Resource;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;

/**
 * Album detail slots by album id. A slot that drops out of the cache is told so through a
 * LoadException, so its observers stop waiting on it.
 */
class AlbumDetailCache extends ExpiringCache<Long, MutableLiveData<Resource<AlbumDetail>>> {

    AlbumDetailCache(AlbumDetailViewModel viewModel, int maxSize, long ttl) {
        super(maxSize, ttl);
    }

    @Override
    protected void onEntryRemoved(boolean evicted, Long key, MutableLiveData<Resource<AlbumDetail>> oldValue,
                                  MutableLiveData<Resource<AlbumDetail>> newValue) {
        if (oldValue != newValue) {
            oldValue.postValue(new Resource<>(new ResultObserver.LoadException()));
        }
    }
}
