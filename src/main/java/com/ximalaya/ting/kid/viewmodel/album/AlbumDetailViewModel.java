/*
 * A process-wide singleton that keeps one LiveData slot per album id in an expiring cache, so
 * every observer of an album shares the same detail state. loadAlbumDetail creates a slot on a
 * miss and fetches only when the slot is in its initial or error state. cacheAlbumDetail and
 * updateSubscribed write into slots, while the remove and clear methods drop them so the next load
 * starts over.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.annotation.MainThread;

import com.ximalaya.ting.kid.baseutils.cache.ExpiringCache;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

public class AlbumDetailViewModel extends BaseViewModel {

    /**
     * Each value is the LiveData given to observers. After an entry is removed, later loads write
     * to a new slot, and observers of the old slot get no further updates.
     */
    private ExpiringCache<Long, MutableLiveData<Resource<AlbumDetail>>> albumDetailCache;

    public static final AlbumDetailViewModel getInstance(){
        return SingletonHolder.instance;
    }

    private static class SingletonHolder{
        public static AlbumDetailViewModel instance = new AlbumDetailViewModel();
    }

    private AlbumDetailViewModel() {
        // entries expire after an hour in production, otherwise after a minute
        albumDetailCache = new AlbumDetailCache(this, Integer.MAX_VALUE,
                TestModeConfig.getInstance().isProd() ? 3600000L
                : 60000L);
    }

    @MainThread
    public LiveData<Resource<AlbumDetail>> loadAlbumDetail(long albumId) {
        MutableLiveData<Resource<AlbumDetail>> slot;
        slot = albumDetailCache.get(albumId);
        if (slot == null) {
            // The cache is trimmed to 20 entries on every miss, before the new slot is inserted.
            albumDetailCache.trimToSize(20);
            slot = new MutableLiveData<>();
            slot.setValue(new Resource<>());
            albumDetailCache.put(albumId, slot);
        }
        Resource<AlbumDetail> value = slot.getValue();
        // Any other state returns the slot without a request, so a loaded detail is reused until
        // it expires or is removed.
        if (value.isInit() || value.isError()) {
            fetchAlbumDetail(slot, albumId);
        }
        return slot;
    }

    @MainThread
    public void removeAlbumDetail(long albumId) {
        albumDetailCache.remove(albumId);
    }

    @MainThread
    public void clearCache() {
        albumDetailCache.evictAll();
    }

    @MainThread
    public void updateSubscribed(long albumId, boolean isSubscribed) {
        MutableLiveData<Resource<AlbumDetail>> slot;
        slot = albumDetailCache.get(albumId);
        if (slot == null) {
            return;
        }
        Resource<AlbumDetail> value = slot.getValue();
        // Only a loaded detail is edited. The object is changed in place and wrapped in a new
        // Resource, so observers receive a new value.
        if (value != null && value.isSuccess()) {
            AlbumDetail albumDetail = value.getData();
            albumDetail.isSubscribed = isSubscribed;
            slot.setValue(new Resource<>(albumDetail));
        }
    }

    /**
     * Seeds or overwrites a slot with a detail obtained elsewhere, so a later loadAlbumDetail for
     * that id finds success and sends no request.
     */
    public void cacheAlbumDetail(AlbumDetail albumDetail) {
        long albumId = albumDetail.id;
        MutableLiveData<Resource<AlbumDetail>> slot = albumDetailCache.get(albumId);
        if (slot == null) {
            albumDetailCache.trimToSize(20);
            slot = new MutableLiveData<>();
        }
        slot.setValue(new Resource<>(albumDetail));
        albumDetailCache.put(albumId, slot);
    }

    public AlbumDetail getCachedAlbumDetail(long albumId) {
        MutableLiveData<Resource<AlbumDetail>> slot;
        slot = albumDetailCache.get(albumId);
        if (slot == null) {
            return null;
        }

        return slot.getValue().getData();
    }

    public void removeAllObservers(Observer observer) {
        // Detaches the given observer from every slot cached at this moment; slots already evicted
        // are not reached.
        for (LiveData<Resource<AlbumDetail>> liveData : albumDetailCache.snapshot().values()) {
            liveData.removeObserver(observer);
        }
    }

    private void fetchAlbumDetail(MutableLiveData<Resource<AlbumDetail>> slot,
                                  long albumId) {
        // The slot is given a new Resource before the request is sent, so observers see the change
        // at once. The callback adapter receives this slot and the album id.
        slot.setValue(new Resource<>(true));
        getContentService()
                .getAlbumDetail(albumId, new VerifyCallbackAdapter(this, slot, albumId));
    }

}
